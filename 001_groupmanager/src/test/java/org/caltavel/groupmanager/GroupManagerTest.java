/*
 * Tests the group manager client against a local HTTP server that StandIns.url starts from a
 * directory file. The system property is set once before any test. Each test calls the static
 * GroupManager queries with user, group and experiment names and checks the answers that directory
 * gives. The last two tests build reply lines directly or pass an explicit base URL of a closed
 * local port.
 */
package org.caltavel.groupmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class GroupManagerTest {

    /**
     * Runs once for the class, so the server process starts a single time and the property holds
     * its address before the first query.
     */
    @BeforeClass
    public static void pointAtStandIn() throws Exception {
        // no trailing slash: the client adds it
        System.setProperty("experiment.groupmanager.url", StandIns.url() + "GroupManager");
    }

    @Test
    public void isUserInGroup() {
        assertTrue(GroupManager.isUserInGroup("jdoe", "shifters", "EXO"));
        assertFalse(GroupManager.isUserInGroup("asmith", "shifters", "EXO"));
        // Membership depends on the experiment too: the same user and group under DEMO is expected
        // to be false.
        assertFalse(GroupManager.isUserInGroup("jdoe", "shifters", "DEMO"));
    }

    @Test
    public void getUserInfo() {
        UserInfo info = GroupManager.getUserInfo("jdoe", "DEMO");
        assertEquals("John Doe", info.getFullName());
        assertEquals("john.doe@demo.example.org", info.getEmail());
        assertEquals("jdoe", info.getSlacId());
        assertTrue(((GroupManager.UserInfoImplementation) info).isValidUser());
        // An unknown user still gives an object, not null, so the cast and call below succeed and
        // report the user as invalid.
        UserInfo unknown = GroupManager.getUserInfo("nobody", "EXO");
        assertFalse(((GroupManager.UserInfoImplementation) unknown).isValidUser());
    }

    @Test
    public void getGroupsForUser() {
        // List equality is order sensitive, so this also fixes the order in which the groups come
        // back.
        assertEquals(Arrays.asList("shifters", "analysis"), GroupManager.getGroupsForUser("jdoe", "all", "EXO"));
        assertTrue(GroupManager.getGroupsForUser("nobody", "all", "EXO").isEmpty());
    }

    @Test
    public void usersInGroupByIdAndByLastName() {
        // The map is compared by its keys only, which are user ids; the list is expected in
        // last-name order, Adams before Doe.
        assertEquals(new HashSet<String>(Arrays.asList("jdoe", "cadams")), GroupManager.getUsersInGroup("shifters", "EXO").keySet());
        List<UserInfo> list = GroupManager.getListOfUsersInGroup("shifters", "EXO");
        assertEquals("Adams", list.get(0).getLastName());
        assertEquals("Doe", list.get(1).getLastName());
        // An unknown group gives empty results rather than null.
        assertTrue(GroupManager.getUsersInGroup("nobody", "EXO").isEmpty());
        assertTrue(GroupManager.getListOfUsersInGroup("nobody", "EXO").isEmpty());
    }

    @Test
    public void isUserInExperiment() {
        assertTrue(GroupManager.isUserInExperiment("bnguyen", "DEMO"));
        // asmith is in a group under EXO yet not in DEMO, so experiment membership is asked per
        // experiment.
        assertFalse(GroupManager.isUserInExperiment("asmith", "DEMO"));
    }

    @Test
    public void namesAreUrlEncoded() {
        // unencoded, "&d team" would split into a parameter of its own and the group would be "r"
        assertTrue(GroupManager.isUserInGroup("asmith", "r&d team", "EXO"));
    }

    @Test
    public void replyLinesSplitAtTheLastThreeColons() {
        // The last three colons split off last name, email and id, so any extra colons stay in the
        // first name, here "Jean:Luc".
        GroupManager.UserInfoImplementation info = new GroupManager.UserInfoImplementation("Jean:Luc:Picard:jlp@example.org:jlp");
        assertEquals("Jean:Luc", info.getFirstName());
        assertEquals("Picard", info.getLastName());
        assertEquals("jlp", info.getSlacId());
        try {
            // Two colons cannot yield the four fields, so the constructor is expected to throw.
            new GroupManager.UserInfoImplementation("a:b:c");
            fail("a line with two colons must be refused");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().startsWith("Unexpected response"));
        }
    }

    @Test
    public void nullArgumentsAskNothingAndFailedRequestsThrow() {
        // Port 1 on the loopback address is unreachable, so these calls pass only if a null user
        // or experiment returns false or null before any request is made.
        assertFalse(GroupManager.isUserInGroup(null, "shifters", "EXO", "http://127.0.0.1:1/"));
        assertNull(GroupManager.getUserInfo("jdoe", null, "http://127.0.0.1:1/"));
        assertNull(GroupManager.getUsersInGroup("shifters", null, "http://127.0.0.1:1/"));
        try {
            // With every argument set the request is made, and the failure is expected as a
            // RuntimeException naming the full page URL.
            GroupManager.isUserInGroup("jdoe", "shifters", "EXO", "http://127.0.0.1:1/");
            fail("an unreachable server must be an error");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().startsWith("Error reading url: http://127.0.0.1:1/isUserInGroup.jsp"));
        }
    }
}
