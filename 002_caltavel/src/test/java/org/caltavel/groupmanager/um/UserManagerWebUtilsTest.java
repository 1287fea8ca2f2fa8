/*
 * Tests UserManagerWebUtils, which takes a database URL, and UserManagerUtils, which takes a
 * connection, against databases from StandIns. The tests cover the rows written for a new member,
 * the closing of statements, SQL errors surfacing as JspException, and a member's communication
 * being merged rather than duplicated.
 */
package org.caltavel.groupmanager.um;

import static org.caltavel.groupmanager.StandIns.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.JspException;

import org.caltavel.groupmanager.StandIns;
import org.junit.Test;

public class UserManagerWebUtilsTest {

    @Test
    public void createUserAddToProjectAndInstitutionThenUpdate() throws Exception {
        String database = StandIns.database();
        User user = UserManagerWebUtils.createUser(database, "John", "Doe", "admin");
        UserManagerWebUtils.addUserToProject(database, user, "EXO", "admin");
        UserManagerWebUtils.addUserToInstitution(database, user, "CERN", "admin");
        UserManagerWebUtils.updateUser(database, "EXO", user);
        try (Connection c = DriverManager.getConnection(database)) {
            // Columns come back joined with "|"; memidnum 1 is the new member's number, and the
            // project and institution rows both point back to it.
            assertEquals("1|John|Doe|admin", row(c, "select memidnum, firstname, lastname, createdby from um_member"));
            assertEquals("1|1|EXO|Y", row(c, "select projmemidnum, memidnum, project, activestatus from um_project_members"));
            assertEquals("1|1|CERN|Y", row(c, "select memidnum, meminstidnum, institution, current_inst from um_member_institution"));
        }
    }

    @Test
    public void thisPartsAddUserToInstitutionClosesItsStatements() throws Exception {
        try (Connection c = DriverManager.getConnection(StandIns.database())) {
            List<Statement> opened = new ArrayList<>();
            // StandIns.recording hands out a connection that adds each statement it opens to the
            // list, so the count and isClosed checks see what addUserToInstitution opened.
            UserManagerUtils.addUserToInstitution(StandIns.recording(c, opened), UserManagerUtils.createUser(c, "John", "Doe", "admin"), "CERN", "admin");
            assertEquals(2, opened.size());
            for (Statement st : opened) assertTrue(st.isClosed());
        }
    }

    @Test
    public void failuresComeAsJspExceptions() throws Exception {
        try {
            // An in-memory HSQLDB database with no tables or sequences, so createUser's SQL has
            // nothing to run against.
            UserManagerWebUtils.createUser("jdbc:hsqldb:mem:noschema;sql.syntax_ora=true", "John", "Doe", "admin");
            fail("a database without the schema has no sequence to draw from");
        } catch (JspException expected) {
            assertTrue(expected.getCause() instanceof SQLException);
        }
    }

    @Test
    public void thisPartsCommunicationsAreKeptPerProjectMembership() throws Exception {
        try (Connection c = DriverManager.getConnection(StandIns.database())) {
            // Two merges for the same membership and kind: the later one replaces the value and
            // modifier, leaving one row.
            UserManagerUtils.mergeUM_Member_Communications(c, "jd@example.org", "email", "admin", 4);
            UserManagerUtils.mergeUM_Member_Communications(c, "john@example.org", "email", "root", 4);
            assertEquals("1|4|john@example.org|root", row(c, "select count(*), max(projmemidnum), max(communication), max(modifiedby) from um_projmem_communications"));
        }
    }
}
