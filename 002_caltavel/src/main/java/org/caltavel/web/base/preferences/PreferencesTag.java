/*
 * Renders a JSP preferences form by looking up the named preferences bean, writing a form and
 * table, letting the tag body emit the rows, then appending a submit button. If the save flag is
 * set, the bean is saved after the markup is written and the flag is cleared.
 */
package org.caltavel.web.base.preferences;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.JspFragment;
import javax.servlet.jsp.tagext.SimpleTagSupport;

public class PreferencesTag extends SimpleTagSupport {
    private String name;
    private String title;
    private Object preferences = null;
    private boolean savePreferences = false;

    public PreferencesTag() {
        super();
    }

    public void doTag() throws JspException, IOException {
        // The bean is fetched before the body runs, so it is available through getPreferencesBean
        // while the body is invoked.
        preferences = PreferencesUtils.getPreferencesBean(name, getJspContext());
        if (title == null) {
            title = "Update Preferences";
        } // use default title

        Writer writer = getJspContext().getOut();
        // The form name embeds name; for example, name "refresh" yields preference_refresh_form.
        writer.write("<form name=\"preference_" + name + "_form\" >\n");
        writer.write("<table class=\"filtertable\">\n");

        JspFragment preferencesBody = getJspBody();
        if (preferencesBody != null)
        {
            preferencesBody.invoke(writer);
        }

        // Submit button at end of form
        writer.write("<tr>\n");
        writer.write("<td>\n");
        writer.write("<input type=\"submit\" name=\"UpdatePreferences\" value=\"" + title + "\"/>");
        writer.write("</td>\n");
        writer.write("</tr>\n");

        writer.write("</table>\n");
        writer.write("</form>\n");

        if (savePreferences){
            // Cleared first so a reused tag instance does not save again unless the flag is set
            // anew.
            savePreferences = false;
            PreferencesUtils.savePreferences(preferences, name, getJspContext());
        } // save preferences after update button has been written to page
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Object getPreferencesBean() {
        return preferences;
    }

    public void setSavePreferences(boolean savePreferences) {
        this.savePreferences = savePreferences;
    }
}
