/*
 * Tests the tag library. ListFilterTag, with enclosed AcceptTags, keeps the accepted items in
 * order from arrays and collections and refuses anything else. MathUtils.ceil rounds toward
 * positive infinity and gives 0 for NaN. The caltavel.tld descriptor must name loadable tag
 * classes, settable attributes and an existing function.
 */
package org.caltavel.web.base.taglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.jsp.JspContext;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.JspFragment;

import org.caltavel.web.base.taglib.list.AcceptTag;
import org.caltavel.web.base.taglib.list.ListFilterTag;
import org.caltavel.web.base.utils.MathUtils;
import org.junit.Test;
import org.springframework.mock.web.MockPageContext;

public class TaglibTest {

    /** ListFilterTag with a body of two AcceptTags: names starting with "a", or the name "kiwi". */
    private static Object filter(final MockPageContext page, Object items) throws Exception {
        // The body runs two AcceptTags per item with the list as their parent, so each reports its
        // test to the list; one true result is enough to keep the item.
        final ListFilterTag list = new ListFilterTag();
        list.setJspContext(page);
        list.setItems(items);
        list.setVar("fruit");
        list.setFilteredVar("kept");
        list.setJspBody(new JspFragment() {
            public void invoke(Writer out) throws JspException, IOException {
                // The item is read from the page attribute named by var, which the list sets
                // before invoking the body.
                String fruit = (String) page.getAttribute("fruit");
                for (boolean test : new boolean[] {fruit.startsWith("a"), fruit.equals("kiwi")}) {
                    AcceptTag accept = new AcceptTag();
                    accept.setParent(list);
                    accept.setTest(test);
                    accept.doTag();
                }
            }
            public JspContext getJspContext() { return page; }
        });
        list.doTag();
        return page.getAttribute("kept");
    }

    @Test
    public void listFilterKeepsTheAcceptedItems() throws Exception {
        MockPageContext page = new MockPageContext();
        // apple and avocado start with "a", kiwi matches by name, and banana matches neither; kept
        // items stay in input order.
        assertEquals(Arrays.asList("apple", "kiwi", "avocado"), filter(page, new String[] {"apple", "kiwi", "banana", "avocado"}));
        // Only apricot passes, so the set's iteration order cannot change the result.
        assertEquals(Arrays.asList("apricot"), filter(page, new HashSet<String>(Arrays.asList("apricot", "plum"))));
        assertNull(page.getAttribute("fruit"));
        try {
            filter(page, "apple");
            fail("a single object is no list");
        } catch (JspException expected) {
        }
    }

    @Test
    public void ceilRoundsUp() {
        assertEquals(3, MathUtils.ceil(2.1));
        assertEquals(-2, MathUtils.ceil(-2.9));
        assertEquals(0, MathUtils.ceil(Double.NaN));
    }

    @Test
    public void descriptorNamesLoadableClassesAndSettableAttributes() throws Exception {
        // The "\\A" delimiter makes next() return the whole descriptor as one token.
        String tld = new Scanner(getClass().getResourceAsStream("/META-INF/caltavel.tld"), "UTF-8").useDelimiter("\\A").next();
        // Each match is one tag: its class, then the rest of the tag up to </tag>, where its
        // attributes are listed.
        Matcher tag = Pattern.compile("<tag-class>(.*?)</tag-class>(.*?)</tag>", Pattern.DOTALL).matcher(tld);
        int tags = 0;
        while (tag.find()) {
            tags++;
            Set<String> writable = new HashSet<String>();
            // Writable bean properties are those with a setter, which is what the container calls
            // to set an attribute.
            for (PropertyDescriptor property : Introspector.getBeanInfo(Class.forName(tag.group(1))).getPropertyDescriptors()) {
                if (property.getWriteMethod() != null) writable.add(property.getName());
            }
            Matcher attribute = Pattern.compile("<attribute><name>(.*?)</name>").matcher(tag.group(2));
            while (attribute.find()) {
                if (!writable.contains(attribute.group(1))) fail(tag.group(1) + " has no attribute " + attribute.group(1));
            }
        }
        assertEquals(3, tags);
        // The function must return int and take one double; getMethod throws if the named class
        // has no such method.
        Matcher function = Pattern.compile("<function-class>(.*?)</function-class>\\s*<function-signature>int (\\w+)\\(double\\)").matcher(tld);
        function.find();
        Class.forName(function.group(1)).getMethod(function.group(2), double.class);
    }
}
