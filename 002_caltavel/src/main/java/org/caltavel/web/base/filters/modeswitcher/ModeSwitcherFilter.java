/*
 * Reads the mode configuration in init into static maps shared by every session. On each request
 * it applies any recognised mode switches to the session, seeding the session with defaults on its
 * first switch. It then rebuilds the session's variables from all its current values and tells the
 * change listeners bound to that session. getVariable reads the session's variables and falls back
 * to those of the defaults when no session or no stored variables exist.
 */
package org.caltavel.web.base.filters.modeswitcher;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Keeps, per session, the current value of each mode and the variables that those values set.
 * Init parameters: "modes" lists the mode names; a parameter named after a mode lists its values,
 * the first being the default; "mode.value.variable" sets a variable for that value. Lists are
 * comma separated. A request parameter named after a mode, with one of its values, switches the
 * session to that value.
 */
public class ModeSwitcherFilter implements Filter {

    /**
     * Session attribute keys, prefixed with the class name so they do not clash with other
     * attributes of the session.
     */
    private static final String MODES = ModeSwitcherFilter.class.getName() + ".modes";
    private static final String VARIABLES = ModeSwitcherFilter.class.getName() + ".variables";
    /** mode name to its values, the default first */
    private static Map<String, List<String>> modeValues = new LinkedHashMap<String, List<String>>();
    /** "mode.value" to the variables that value sets */
    private static Map<String, Map<String, String>> valueVariables = new LinkedHashMap<String, Map<String, String>>();
    /**
     * Mode name to its first listed value; a mode listed with no values has no entry here.
     */
    private static Map<String, String> defaultModes = new LinkedHashMap<String, String>();
    private static boolean initialized = false;
    /**
     * Listeners of all sessions share this one list, and each is matched to its session by id when
     * an event is sent.
     */
    private static final List<ModeSwitcherChangeListener> listeners = new CopyOnWriteArrayList<ModeSwitcherChangeListener>();

    public void init(FilterConfig filterConfig) throws ServletException {
        Map<String, List<String>> values = new LinkedHashMap<String, List<String>>();
        Map<String, Map<String, String>> variables = new LinkedHashMap<String, Map<String, String>>();
        Map<String, String> defaults = new LinkedHashMap<String, String>();
        // A mode with no parameter of its own gets an empty list: it is kept but has no default,
        // and no request value can select it.
        for (String mode : split(filterConfig.getInitParameter("modes"))) {
            List<String> list = split(filterConfig.getInitParameter(mode));
            values.put(mode, list);
            if (!list.isEmpty()) defaults.put(mode, list.get(0));
        }
        for (Enumeration<String> names = filterConfig.getInitParameterNames(); names.hasMoreElements(); ) {
            String name = names.nextElement();
            int dot = name.lastIndexOf('.');
            for (String mode : values.keySet()) {
                // The part after the last dot is the variable and everything before it the
                // "mode.value" key; for mode skin, "skin.dark.bg" gives key "skin.dark" and
                // variable bg. The dot test skips "skin.bg", whose last dot directly follows the
                // mode and so leaves no value part.
                if (!name.startsWith(mode + ".") || dot <= mode.length()) continue;
                String key = name.substring(0, dot);
                if (!variables.containsKey(key)) variables.put(key, new LinkedHashMap<String, String>());
                variables.get(key).put(name.substring(dot + 1), filterConfig.getInitParameter(name));
            }
        }
        // Each map is built locally and assigned only when complete, so a request never reads one
        // that is half filled.
        modeValues = values;
        valueVariables = variables;
        defaultModes = defaults;
        initialized = true;
    }

    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
            throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) servletRequest;
        List<Mode> changed = new ArrayList<Mode>();
        for (Map.Entry<String, List<String>> mode : modeValues.entrySet()) {
            String value = request.getParameter(mode.getKey());
            // Unknown modes and unlisted values are ignored before any session is created.
            if (value == null || !mode.getValue().contains(value)) continue;
            HttpSession session = request.getSession(true);
            // The first switch in a session seeds every mode with its default, so the map holds a
            // value for each mode before one is changed.
            if (session.getAttribute(MODES) == null) copyModesAndVariablesIntoSession(session);
            Map<String, String> modes = (Map<String, String>) session.getAttribute(MODES);
            // put returns the previous value, and an event entry is made only when it differs;
            // asking again for the current value, say light while already light, changes nothing.
            if (!value.equals(modes.put(mode.getKey(), value))) changed.add(new Mode(mode.getKey(), value));
        }
        if (!changed.isEmpty()) {
            // The session exists here, since changed is non-empty only after getSession(true) ran
            // in the loop.
            HttpSession session = request.getSession();
            // Variables are rebuilt from every mode's current value in the order of the modes
            // list, so a variable set by two modes takes the later mode's value.
            session.setAttribute(VARIABLES, variablesFor((Map<String, String>) session.getAttribute(MODES)));
            ModeSwitcherChangedEvent event = new ModeSwitcherChangedEvent(request, changed);
            for (ModeSwitcherChangeListener listener : listeners) {
                // Only listeners tied to this session are told, and one event carries every mode
                // changed by this request.
                if (listener.getSession().getId().equals(session.getId())) listener.modeChanged(event);
            }
        }
        // The chain runs whether or not anything changed.
        filterChain.doFilter(servletRequest, servletResponse);
    }

    public void destroy() {
    }

    public static boolean hasBeenInitialized() {
        return initialized;
    }

    /**
     * Gives the session the default value of each mode and the variables those set.
     */
    public static void copyModesAndVariablesIntoSession(HttpSession session) {
        // Copies the defaults, so a session's switches never alter the shared map.
        session.setAttribute(MODES, new LinkedHashMap<String, String>(defaultModes));
        session.setAttribute(VARIABLES, variablesFor(defaultModes));
    }

    /**
     * The variable's value in the request's session, or the default one when there is no session.
     */
    public static String getVariable(HttpServletRequest request, String name) {
        HttpSession session = request.getSession(false);
        Map<String, String> variables = session == null ? null : (Map<String, String>) session.getAttribute(VARIABLES);
        // Without stored variables, those of the defaults are computed anew on each call; an
        // unknown name gives null.
        return (variables == null ? variablesFor(defaultModes) : variables).get(name);
    }

    public static void addModeSwitcherChangeListener(ModeSwitcherChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * Drops every listener bound to this session.
     */
    public static void removeModeSwitcherChangeListener(HttpSession session) {
        for (ModeSwitcherChangeListener listener : listeners) {
            // Removing inside the loop does not disturb it, since the copy-on-write iterator walks
            // a snapshot taken when it started.
            if (listener.getSession().getId().equals(session.getId())) listeners.remove(listener);
        }
    }

    private static Map<String, String> variablesFor(Map<String, String> modes) {
        Map<String, String> variables = new LinkedHashMap<String, String>();
        for (Map.Entry<String, String> mode : modes.entrySet()) {
            // A mode value with no variable parameters has no entry and adds nothing.
            Map<String, String> set = valueVariables.get(mode.getKey() + "." + mode.getValue());
            if (set != null) variables.putAll(set);
        }
        return variables;
    }

    private static List<String> split(String list) {
        List<String> items = new ArrayList<String>();
        if (list != null) {
            // Commas in a row are skipped, but blank tokens remain: "a, ,b" gives "a", "" and "b"
            // after trimming.
            StringTokenizer st = new StringTokenizer(list, ",");
            while (st.hasMoreTokens()) items.add(st.nextToken().trim());
        }
        return items;
    }
}
