package org.caltavel.web.base.taglib.list;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.JspTag;
import javax.servlet.jsp.tagext.SimpleTagSupport;

public class AcceptTag extends SimpleTagSupport{

    private boolean accept;
    /**
     * Called by the container to invoke this tag. The implementation of this method is provided by the tag library
     * developer, and handles all tag processing, body iteration, etc.
     */
    @Override
    public void doTag() throws JspException {
        JspTag parent = getParent();
        // Outside a ListFilterTag this tag does nothing, and its test value is silently ignored.
        if (parent instanceof ListFilterTag) {
            ((ListFilterTag) parent).accept(accept);
        }
    }

    /**
     * This is the test attribute, which is passed to the enclosing list filter when the tag runs.
     */
    public void setTest(boolean value) {
        accept = value;
    }
}
