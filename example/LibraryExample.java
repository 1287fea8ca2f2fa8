// The README's example of calling the library: GroupManager against the group-manager stand-in
// (java stubs/GroupManagerStub.java 8089 stubs/directory.txt), and UserManagerUtils on an in-memory
// HSQLDB database made from the shipped schema um_schema.sql.
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Scanner;

import org.caltavel.groupmanager.GroupManager;
import org.caltavel.groupmanager.UserInfo;
import org.caltavel.groupmanager.um.User;
import org.caltavel.groupmanager.um.UserManagerUtils;

/**
 * Prints GroupManager's answers for two users and two experiments. It then builds an in-memory
 * database from um_schema.sql, writes one member with UserManagerUtils and reads it back.
 */
public class LibraryExample {
    public static void main(String[] args) throws Exception {
        // GroupManager takes the server's address from this system property, so the property is
        // set before the first call.
        System.setProperty("experiment.groupmanager.url", "http://127.0.0.1:8089/GroupManager/");
        System.out.println("jdoe in shifters of EXO: " + GroupManager.isUserInGroup("jdoe", "shifters", "EXO"));
        System.out.println("asmith in shifters of EXO: " + GroupManager.isUserInGroup("asmith", "shifters", "EXO"));
        UserInfo jdoe = GroupManager.getUserInfo("jdoe", "DEMO");
        System.out.println("jdoe in DEMO: " + jdoe.getFullName() + " <" + jdoe.getEmail() + ">");
        System.out.println("unknown user: " + GroupManager.getUserInfo("nobody", "EXO"));
        System.out.println("groups of jdoe in EXO: " + GroupManager.getGroupsForUser("jdoe", "all", "EXO"));
        System.out.println("shifters of EXO by last name: " + GroupManager.getListOfUsersInGroup("shifters", "EXO"));
        System.out.println("asmith in DEMO: " + GroupManager.isUserInExperiment("asmith", "DEMO"));

        // Runs HSQLDB in memory with its Oracle syntax mode, as UserManagerWebUtilsTest's database
        // URLs also do.
        Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:um;sql.syntax_ora=true");
        String schema = new Scanner(GroupManager.class.getResourceAsStream("/um_schema.sql"), "UTF-8").useDelimiter("\\A").next();
        // Comments running to the end of a line are removed before splitting on ";", so a ";"
        // inside a comment cannot split a statement; blank pieces, such as the one after the last
        // ";", are skipped.
        for (String sql : schema.replaceAll("--[^\n]*", "").split(";")) {
            if (!sql.trim().isEmpty()) c.createStatement().execute(sql);
        }
        User user = UserManagerUtils.createUser(c, "John", "Doe", "admin");
        UserManagerUtils.addUserToProject(c, user, "EXO", "admin");
        // The status update finds the member by user name, so this merge has to come first.
        UserManagerUtils.mergeUM_Member_UserName(c, user.getMemIdNum(), "jdoe", "cas", "admin");
        UserManagerUtils.updateUM_Member_Status(c, "jdoe", "N");
        // The join gives one line for each project membership of each member, showing its active
        // status after the update.
        ResultSet rs = c.createStatement().executeQuery("select m.memidnum, m.firstname, m.lastname, p.project, p.activestatus"
                + " from um_member m join um_project_members p on p.memidnum = m.memidnum");
        while (rs.next()) {
            System.out.println("member " + rs.getInt(1) + " " + rs.getString(2) + " " + rs.getString(3)
                    + " in project " + rs.getString(4) + ", active " + rs.getString(5));
        }
    }
}
