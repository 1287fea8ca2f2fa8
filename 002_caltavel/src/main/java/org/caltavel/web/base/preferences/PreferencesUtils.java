package org.caltavel.web.base.preferences;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.prefs.Preferences;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspContext;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import org.caltavel.web.base.filters.login.LoginFilter;

/**
 * Hands out a page's preferences bean and keeps its read/write properties per signed-in user in
 * the java.util.prefs user store, under this package's node, then the user name, then the bean name.
 */
public class PreferencesUtils {

    /** Session attribute: bean name to the user whose saved values the bean holds. */
    public static final String LOADED_FOR_USER = PreferencesUtils.class.getName() + ".loadedForUser";

    /**
     * The bean kept under name (the page declares it with jsp:useBean), which loads the signed-in
     * user's saved values once per session and user.
     */
    public static Object getPreferencesBean(String name, JspContext jspContext) throws JspException {
        Object bean = jspContext.findAttribute(name);
        String userName = userName(jspContext);
        HttpSession session = ((PageContext) jspContext).getSession();
        if (bean == null || userName == null || session == null) return bean;
        Map<String, String> loaded = (Map<String, String>) session.getAttribute(LOADED_FOR_USER);
        if (loaded == null) session.setAttribute(LOADED_FOR_USER, loaded = new ConcurrentHashMap<String, String>());
        if (userName.equals(loaded.put(name, userName))) return bean;
        try {
            Preferences node = node(userName, name);
            for (PropertyDescriptor property : properties(bean)) {
                String value = node.get(property.getName(), null);
                if (value == null) continue;
                PropertyEditor editor = PropertyEditorManager.findEditor(property.getPropertyType());
                editor.setAsText(value);
                property.getWriteMethod().invoke(bean, editor.getValue());
            }
        } catch (Exception e) {
            throw new JspException("Could not load the preferences " + name + " of " + userName, e);
        }
        return bean;
    }

    /**
     * Stores the bean's read/write properties for the signed-in user; nothing when nobody is.
     */
    public static void savePreferences(Object bean, String name, JspContext jspContext) throws JspException {
        String userName = userName(jspContext);
        if (bean == null || userName == null) return;
        try {
            Preferences node = node(userName, name);
            for (PropertyDescriptor property : properties(bean)) {
                Object value = property.getReadMethod().invoke(bean);
                if (value == null) node.remove(property.getName());
                else node.put(property.getName(), String.valueOf(value));
            }
            node.flush();
        } catch (Exception e) {
            throw new JspException("Could not save the preferences " + name + " of " + userName, e);
        }
    }

    private static String userName(JspContext jspContext) {
        return LoginFilter.userName((HttpServletRequest) ((PageContext) jspContext).getRequest());
    }

    private static Preferences node(String userName, String name) {
        return Preferences.userNodeForPackage(PreferencesUtils.class).node(userName).node(name);
    }

    private static List<PropertyDescriptor> properties(Object bean) throws Exception {
        List<PropertyDescriptor> properties = new ArrayList<PropertyDescriptor>();
        for (PropertyDescriptor property : Introspector.getBeanInfo(bean.getClass(), Object.class).getPropertyDescriptors()) {
            if (property.getReadMethod() != null && property.getWriteMethod() != null) properties.add(property);
        }
        return properties;
    }
}
