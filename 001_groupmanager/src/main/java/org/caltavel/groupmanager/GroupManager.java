package org.caltavel.groupmanager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * User Group Access Library
 */
public class GroupManager
{
    private static final String isUserInGroupUrl = "isUserInGroup.jsp?user={0}&group={1}&experiment={2}";
    private static final String getUserInfoUrl = "getUserInfo.jsp?user={0}&experiment={1}";
    private static final String getGroupsForUserUrl = "getGroupsForUser.jsp?user={0}&mode={1}&experiment={2}";
    private static final String getUsersInGroupUrl = "getUsersInGroup.jsp?group={0}&experiment={1}";
    private static final String isUserInExperimentUrl = "isUserInExperiment.jsp?user={0}&experiment={1}";


    //Make a regular expression pattern for parsing the user info return string.
    private static final Pattern pattern =
            Pattern.compile("(.*):(.*):(.*):(.*)");

    /**
     * Returns true if the user is in the specified group.
     * @param user ID of user.
     * @param group Name of group.
     * @param experiment Name of experiment.
     * @return True if user is in the group, false otherwise.
     */
    public static boolean isUserInGroup(String user, String group, String experiment)
    {
        // The base URL is read from the system property on every call, so a change to it applies
        // to the next request. The same default is repeated in each public overload.
        String groupManagerUrl = System.getProperty("experiment.groupmanager.url", "http://directory.example/GroupManager/");
        return isUserInGroup(user, group, experiment, groupManagerUrl);
    }

    /**
     * Returns information about the specified user.
     * @param user ID of user.
     * @param experiment The experiment name.
     * @return UserInfo object.
     */
    public static UserInfo getUserInfo(String user, String experiment)
    {
        String groupManagerUrl = System.getProperty("experiment.groupmanager.url", "http://directory.example/GroupManager/");
        return getUserInfo(user, experiment, groupManagerUrl);
    }

    /**
     * Returns list of groups for the user.
     * @param user User id
     * @param mode A string describing what sort of groups.
     * @param experiment Experiment name.
     * @return List of groups.
     */
    public static List getGroupsForUser(String user, String mode, String experiment)
    {
        String groupManagerUrl = System.getProperty("experiment.groupmanager.url", "http://directory.example/GroupManager/");
        return getGroupsForUser(user, mode, experiment, groupManagerUrl);
    }

    /**
     * Returns all of the users in the given group.
     * @param group Group name.
     * @param experiment Experiment name.
     * @return All of the users in the group.
     */
    public static Map<String, UserInfo> getUsersInGroup(String group, String experiment)
    {
        String groupManagerUrl = System.getProperty("experiment.groupmanager.url", "http://directory.example/GroupManager/");
        return getUsersInGroup(group, experiment, groupManagerUrl);
    }

    /**
     * Same lookup as getUsersInGroup, but returned as a list sorted by last name rather than keyed
     * by id.
     */
    public static List<UserInfo> getListOfUsersInGroup(String group, String experiment)
    {
        String groupManagerUrl = System.getProperty("experiment.groupmanager.url", "http://directory.example/GroupManager/");
        return getListOfUsersInGroup(group,experiment,groupManagerUrl);
    }
    static List<UserInfo> getListOfUsersInGroup(String group,
                                            String experiment,
                                            String groupManagerUrl)
    {
        //get usernames in the hashmap of UserInfo objects.
        Map<String, UserInfo> users = getUsersInGroup(group,experiment,groupManagerUrl);

        //transfer to array and sort alphabetically according to last name.
        ArrayList<UserInfo> usersList = new ArrayList<UserInfo>();
        // Hashtable iteration order is unspecified, so the sort below is what gives the list its
        // order.
        Iterator<String> iter = users.keySet( ).iterator( );
        while ( iter.hasNext( ) ) {
            usersList.add( users.get(iter.next()) );
        }
        // Collections.sort is stable, so users sharing a last name keep the unspecified Hashtable
        // order relative to each other.
        Collections.sort(usersList, new AlphComparator());
        return usersList;
    }

    /**
     * Returns true if the user is in the specified experiment.
     * @param user ID of user.
     * @param experiment Name of experiment.
     * @return True if user is in the experiment, false otherwise.
     */
    public static boolean isUserInExperiment(String user, String experiment)
    {
        String groupManagerUrl = System.getProperty("experiment.groupmanager.url", "http://directory.example/GroupManager/");
        return isUserInExperiment(user, experiment, groupManagerUrl);
    }

    /**
     * Returns true if the user is in the specified group.
     * @param user ID of user.
     * @param group Name of group.
     * @param experiment Name of experiment.
     * @param groupManagerUrl User file base url.
     * @return True if user is in the group, false otherwise.
     */
    static boolean isUserInGroup(String user,
                                 String group,
                                 String experiment,
                                 String groupManagerUrl)
    {
        // A null argument answers false without contacting the server.
        if (user == null ||
            group == null ||
            experiment == null) return false;
        // Each value is URL-encoded before substitution, so an "&" or "=" in a name cannot add or
        // split query parameters. For example, "a&b c" is sent as "a%26b+c".
        String valid = getStringFromURL(MessageFormat.format(makeUrl(groupManagerUrl, isUserInGroupUrl),
                                                 encode(user), encode(group), encode(experiment)));
        // Only a first line of "true", in any case, gives true. Any other text gives false, but a
        // failed request throws instead.
        return Boolean.parseBoolean(valid);
    }

    /**
     * Returns true if the user is in the specified experiment.
     * @param user ID of user.
     * @param experiment Name of experiment.
     * @param groupManagerUrl User file base url.
     * @return True if user is in the experiment, false otherwise.
     */
    static boolean isUserInExperiment(String user,
                                      String experiment,
                                      String groupManagerUrl)
    {
        // A null argument answers false without a request.
        if (user == null ||
            experiment == null) return false;
        String valid = getStringFromURL(MessageFormat.format(makeUrl(groupManagerUrl, isUserInExperimentUrl),
                                                 encode(user), encode(experiment)));
        return Boolean.parseBoolean(valid);
    }

    /**
     * Returns information about the specified user.
     * @param user ID of user.
     * @param experiment The experiment name.
     * @param groupManagerUrl User file base url.
     * @return UserInfo object.
     */
    static UserInfo getUserInfo(String user,
                                   String experiment,
                                   String groupManagerUrl)
    {
        // A null argument returns null without a request.
        if (user == null ||
            experiment == null) return null;
        String info = getStringFromURL(MessageFormat.format(makeUrl(groupManagerUrl, getUserInfoUrl),
                                                 encode(user), encode(experiment)));
        // The first non-empty response line must hold three colons or this throws. An all-empty
        // reply such as ":::" still yields an object, with isValidUser false.
        return new UserInfoImplementation(info);
    }

    /**
     * Returns list of groups for the user.
     * @param user User id
     * @param mode A string describing what sort of groups.
     * @param experiment Experiment name.
     * @param groupManagerUrl User file base url.
     * @return List of groups.
     */
    static List getGroupsForUser(String user,
                                 String mode,
                                 String experiment,
                                 String groupManagerUrl)
    {
        // A null argument returns null without a request. The result is a raw list of the response
        // lines as Strings.
        if (user == null ||
            mode == null ||
            experiment == null) return null;
        return getLineListFromURL(MessageFormat.format(makeUrl(groupManagerUrl, getGroupsForUserUrl),
                                                 encode(user), encode(mode), encode(experiment)));
    }

 
    /**
     * Returns all of the users in the given group.
     * @param group Group name.
     * @param experiment Experiment name.
     * @param groupManagerUrl User file base url.
     * @return All of the users in the group.
     */
    static Map<String, UserInfo> getUsersInGroup(String group,
                                                     String experiment,
                                                     String groupManagerUrl)
    {
        // A null argument returns null without a request, unlike the empty map for a group with no
        // users.
        if (group == null ||
            experiment == null) return null;
        List lines = getLineListFromURL(MessageFormat.format(makeUrl(groupManagerUrl, getUsersInGroupUrl),
                                                 encode(group), encode(experiment)));
        // Keyed by id: a later line with the same id replaces the earlier one.
        Map<String, UserInfo> users = new Hashtable<String,UserInfo>();
        for (int i = 0; i < lines.size(); i++) {
              String line = (String) lines.get(i);
            // One malformed line makes the whole call throw, discarding the users already parsed.
            UserInfo userInfo = new UserInfoImplementation(line);

           String id = userInfo.getSlacId();
           if (id != null) users.put(id, userInfo);
        }
        return users;
    }

   

    /**
     * Builds the page URL from the base URL, adding a trailing slash if needed.
     */
    private static String makeUrl(String groupManagerUrl, String page)
    {
        // Only the package-level overloads can pass null here, because the public ones always
        // supply a default.
        if (groupManagerUrl == null) throw new RuntimeException("groupManagerUrl is not defined");
        if (!groupManagerUrl.endsWith("/")) groupManagerUrl += "/";
        return groupManagerUrl + page;
    }

    /**
     * Encodes a value for use as a query string parameter.
     */
    private static String encode(String value)
    {
        try {
            // UTF-8 is a charset every Java platform must support, so the catch below is not
            // expected to run.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Fetch the first non-empty line from the specified URL.
     * @param url The URL.
     * @return The String
     */
    private static String getStringFromURL(String url)
    {
        try {
            URL u = new URL(url);
            // No charset is given, so the response is decoded with the platform default.
            BufferedReader reader = new BufferedReader(new InputStreamReader(u.openStream()));
            try {
                while (true) {
                    String line = reader.readLine();
                    // A response with no non-empty line is treated as an error, not as an empty
                    // answer.
                    if (line == null) throw new IOException("Empty response");
                    // Leading blank lines are skipped. Everything after the first non-empty line
                    // is ignored.
                    if (line.length() == 0) continue;
                    return line;
                }
            } finally {
                // Runs on return and on throw alike, so the connection stream is always closed.
                reader.close();
            }
        } catch (IOException ex) {
            // Wrapped as unchecked, so callers see a RuntimeException carrying the full request
            // URL, including the encoded parameters.
            throw new RuntimeException("Error reading url: " + url, ex);
        }
    }

    /**
     * Opens the specified URL and returns a list of strings, each a line in the
     * result, up to the first empty line.
     * @param url The URL.
     * @return A list of lines in the result.
     */
    private static List getLineListFromURL(String url)
    {
        ArrayList list = new ArrayList();
        try {
            URL u = new URL(url);
            BufferedReader reader = new BufferedReader(new InputStreamReader(u.openStream()));
            try {
                while (true) {
                    String line = reader.readLine();
                    // Reading stops at the first empty line, so leading blank lines give an empty
                    // list and anything after a blank line is dropped.
                    if (line == null || line.length() == 0) break;
                    list.add(line);
                }
            } finally {
                reader.close();
            }
        } catch (IOException ex) {
            throw new RuntimeException("Error reading url: " + url, ex);
        }
        return list;
    }

    //Nested implementation of UserInfo..
    static class UserInfoImplementation implements UserInfo
    {
        private String firstName;
        private String lastName;
        private String email;
        private boolean isValidUser;
        private String slacId;
        /**
         * Parses one "first:last:email:id" line. The greedy groups split at the last three colons,
         * so "a:b:c:d:e" gives first "a:b", last "c", email "d", id "e". Fewer than three colons
         * throws.
         */
        UserInfoImplementation(String result)
        {
            Matcher matcher = pattern.matcher(result);
            if (!matcher.matches()) throw new RuntimeException("Unexpected response: " + result);
            firstName = matcher.group(1);
            lastName = matcher.group(2);
            email = matcher.group(3);
            slacId = matcher.group(4);
            // False only when all four fields are empty.
            isValidUser = !firstName.equals("") ||
                          !lastName.equals("") ||
                          !email.equals("") ||
                          !slacId.equals("");
        }
        public String getFirstName() { return firstName; }
        public String getLastName() { return lastName; }
        /**
         * Always contains the space, so two empty names give " ".
         */
        public String getFullName() { return firstName + " " + lastName; }
        public String getEmail() { return email; }
        public String getSlacId() { return slacId; }
        @Override
        public String toString() { return "name=" + getFirstName() + " " + getLastName() + " email=" + getEmail(); }
        /**
         * Not declared on UserInfo, so callers need this class type to read it.
         */
        public boolean isValidUser() { return isValidUser; }
    }

    private static class AlphComparator implements Comparator<UserInfo> {
    public int compare(UserInfo o1, UserInfo o2) {
      // String.compareTo is case-sensitive, so "Zeta" sorts before "adams".
      return o1.getLastName( ).compareTo( o2.getLastName( ) );
    }
  }

}
