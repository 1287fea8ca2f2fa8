/*
 * Exercises the UserManagerUtils database helpers on a fresh in-memory HSQLDB in Oracle syntax
 * that StandIns.database builds from the schema for each test. Before each test one member, John
 * Doe, is created, and the later calls refer to it by memidnum 1. Each test reads the tables back
 * with StandIns.row, which joins the first row's columns with "|". The merge helpers are expected
 * to update the row with a matching key and insert one otherwise, so a second merge on the same
 * key leaves one row with the second call's values.
 */
package org.caltavel.groupmanager.um;

import static org.caltavel.groupmanager.StandIns.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.caltavel.groupmanager.StandIns;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class UserManagerUtilsTest {

    /**
     * Connects to a database made for this test only and closed after it, so no rows carry over
     * between tests.
     */
    private Connection c;
    private User user;

    @Before
    public void createUser() throws Exception {
        c = DriverManager.getConnection(StandIns.database());
        // The first member in an empty table, so its memidnum is 1, as the first test asserts.
        user = UserManagerUtils.createUser(c, "John", "Doe", "admin");
    }

    @After
    public void close() throws Exception {
        c.close();
    }

    @Test
    public void createUserAndAddToProject() throws Exception {
        assertEquals(1, user.getMemIdNum());
        assertEquals("1|John|Doe|admin", row(c, "select memidnum, firstname, lastname, createdby from um_member"));
        UserManagerUtils.addUserToProject(c, user, "EXO", "admin");
        // The new project row's id is written back into the User, as the member id was.
        assertEquals(1, user.getProjectIdNum());
        assertEquals("1|1|EXO|Y|admin", row(c, "select projmemidnum, memidnum, project, activestatus, createdby from um_project_members"));
    }

    @Test
    public void userNameMergeAndMemberStatus() throws Exception {
        UserManagerUtils.addUserToProject(c, user, "EXO", "admin");
        UserManagerUtils.mergeUM_Member_UserName(c, 1, "jdoe", "cas", "admin");
        // Same member and type cas as the previous merge, so it rewrites that row: the count stays
        // 1 and username and modifiedby come from this call.
        UserManagerUtils.mergeUM_Member_UserName(c, 1, "johnd", "cas", "root");
        assertEquals("1|johnd|root", row(c, "select count(*), max(username), max(modifiedby) from um_member_username"));
        // The status change finds the member by user name; jdoe no longer matches after the merge,
        // so the project row stays active until johnd is used.
        UserManagerUtils.updateUM_Member_Status(c, "jdoe", "N");
        assertEquals("Y", row(c, "select activestatus from um_project_members"));
        UserManagerUtils.updateUM_Member_Status(c, "johnd", "N");
        assertEquals("N", row(c, "select activestatus from um_project_members"));
    }

    @Test
    public void historyRoleAndDatesShareOneRow() throws Exception {
        UserManagerUtils.mergeUM_Projmem_History(c, 7, "shifter", "admin");
        UserManagerUtils.mergeUM_ProjMem_History_Dates(c, 7, Date.valueOf("2020-01-15"), Date.valueOf("2021-06-30"), "admin");
        // Role and dates are merged separately on projmemidnum 7 into one row; this later role
        // merge keeps the dates, and the role is stored upper case, LEAD.
        UserManagerUtils.mergeUM_Projmem_History(c, 7, "lead", "admin");
        assertEquals("1|LEAD|2020-01-15|2021-06-30", row(c, "select count(*), max(projrole), "
                + "to_char(max(projstartdate), 'YYYY-MM-DD'), to_char(max(projenddate), 'YYYY-MM-DD') from um_projmem_history"));
    }

    @Test
    public void metadataOfAKnownCategoryOnly() throws Exception {
        c.createStatement().execute("insert into um_metadata (metaid, data) values (3, 'Role')");
        // The lookup matches 'Role' despite the different case and stores the value upper case;
        // the unknown category below finds no um_metadata row and writes nothing, so the count
        // stays 1.
        UserManagerUtils.updateUM_ProjMem_Metadata(c, "ROLE", "lead", 7, "admin");
        UserManagerUtils.updateUM_ProjMem_Metadata(c, "no such category", "other", 7, "admin");
        assertEquals("1|7|3|LEAD", row(c, "select count(*), max(projmemidnum), max(metaid), max(value) from um_projmem_metadata"));
    }

    @Test
    public void institutionCountryIsNormalised() throws Exception {
        // An empty country is stored as not_stated; "cern" and "Cern" below find this row, as
        // names are compared ignoring case, and only its country changes.
        UserManagerUtils.checkUM_Institution(c, "CERN", "");
        assertEquals("CERN|not_stated", row(c, "select institution, country from um_institutions"));
        UserManagerUtils.checkUM_Institution(c, "cern", "Switzerland");
        UserManagerUtils.checkUM_Institution(c, "Cern", "Switzerland");
        assertEquals("1|Switzerland", row(c, "select count(*), max(country) from um_institutions"));
    }

    @Test
    public void memberInstitutionAddedThenMerged() throws Exception {
        List<Statement> opened = new ArrayList<>();
        // The recording proxy collects every statement the connection hands out; adding a member
        // institution is expected to open exactly two and close both.
        UserManagerUtils.addUserToInstitution(StandIns.recording(c, opened), user, "CERN", "admin");
        assertEquals(2, opened.size());
        for (Statement st : opened) assertTrue(st.isClosed());
        assertEquals(1, user.getMemInstIdNum());
        assertEquals("CERN", user.getInstitution());
        assertEquals("1|1|CERN|Y", row(c, "select memidnum, meminstidnum, institution, current_inst from um_member_institution"));
        // Member 1 with meminstidnum 1 rewrites the existing row; meminstidnum 2 has no row, so
        // the next merge inserts one, whose current_inst is left unset and reads null.
        UserManagerUtils.mergeUM_Member_Institution(c, 1, 1, "DESY", "root");
        UserManagerUtils.mergeUM_Member_Institution(c, 1, 2, "SLAC", "root");
        assertEquals("DESY|root", row(c, "select institution, modifiedby from um_member_institution where meminstidnum = 1"));
        assertEquals("SLAC|null", row(c, "select institution, current_inst from um_member_institution where meminstidnum = 2"));
    }

    @Test
    public void projectInstitutionKeyedOnProjectId() throws Exception {
        UserManagerUtils.addUserToProject(c, user, "EXO", "admin");
        // Both merges use the member's project id 1 as key, so DESY replaces CERN in a single row.
        UserManagerUtils.mergeUM_Project_Institution(c, user, "CERN");
        UserManagerUtils.mergeUM_Project_Institution(c, user, "DESY");
        assertEquals("1|1|DESY|Fermi", row(c, "select count(*), max(projinstidnum), max(institution), max(project) from um_project_institutions"));
    }

    @Test
    public void updateMember() throws Exception {
        UserManagerUtils.updateUM_Member(c, "Jane", "Roe", "root", 1);
        // Member 99 does not exist, so this update changes nothing and adds no row; the count
        // stays 1.
        UserManagerUtils.updateUM_Member(c, "Nobody", "Else", "root", 99);
        assertEquals("1|Jane|Roe|root", row(c, "select count(*), max(firstname), max(lastname), max(modifiedby) from um_member"));
    }

    @Test
    public void communicationsOneValuePerType() throws Exception {
        // Rows are keyed on member and communication type: the second email replaces the first,
        // and the phone adds a row, leaving two.
        UserManagerUtils.mergeUM_Member_Communications(c, "jd@example.org", "email", "admin", 1);
        UserManagerUtils.mergeUM_Member_Communications(c, "john@example.org", "email", "root", 1);
        UserManagerUtils.mergeUM_Member_Communications(c, "555-1234", "phone", "admin", 1);
        assertEquals("john@example.org|root", row(c, "select communication, modifiedby from um_member_communications where communicationtype = 'email'"));
        assertEquals("2", row(c, "select count(*) from um_member_communications"));
    }
}
