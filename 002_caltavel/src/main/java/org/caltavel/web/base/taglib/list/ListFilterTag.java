package org.caltavel.web.base.taglib.list;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.servlet.jsp.JspContext;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.SimpleTagSupport;

/**
 * Runs its body once for each of the items (a collection or an array), with the item under var,
 * and puts the items that an enclosed AcceptTag accepted into the page variable filteredVar.
 */
public class ListFilterTag extends SimpleTagSupport {

    private Object items;
    private String var;
    private String filteredVar;
    private boolean accepted;

    public void doTag() throws JspException, IOException {
        JspContext context = getJspContext();
        List<Object> filtered = new ArrayList<Object>();
        for (Object item : toCollection(items)) {
            accepted = false;
            context.setAttribute(var, item);
            if (getJspBody() != null) getJspBody().invoke(null);
            if (accepted) filtered.add(item);
        }
        context.removeAttribute(var, PageContext.PAGE_SCOPE);
        context.setAttribute(filteredVar, filtered);
    }

    /**
     * An item is kept when any enclosed AcceptTag said true for it.
     */
    void accept(boolean value) {
        accepted |= value;
    }

    public void setItems(Object items) {
        this.items = items;
    }

    public void setVar(String var) {
        this.var = var;
    }

    public void setFilteredVar(String filteredVar) {
        this.filteredVar = filteredVar;
    }

    private static Collection<?> toCollection(Object items) throws JspException {
        if (items == null) return new ArrayList<Object>();
        if (items instanceof Collection) return (Collection<?>) items;
        if (!items.getClass().isArray()) throw new JspException("items must be a collection or an array: " + items);
        Object[] array = new Object[Array.getLength(items)];
        for (int i = 0; i < array.length; i++) array[i] = Array.get(items, i);
        return Arrays.asList(array);
    }
}
