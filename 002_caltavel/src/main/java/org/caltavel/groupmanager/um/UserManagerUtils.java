/*
 * Writes user-management records through a JDBC Connection that the caller supplies: it creates
 * members, links them to projects and institutions, and upserts usernames, role and date history,
 * communications and metadata. New ids come from Oracle sequences read with "select nextval from
 * dual", and most updates use MERGE against dual so that one call either updates the keyed row or
 * inserts it. A User object carries state between calls. createUser fills its member id,
 * addUserToProject adds the project-member id, and mergeUM_Project_Institution and
 * addUserToInstitution read those ids, so that order of calls is needed. None of the methods
 * commit or roll back, so transaction handling rests with whoever owns the Connection.
 */
package org.caltavel.groupmanager.um;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *
 * UserManagerUtils contains collection of methods used to insert and update 
 * users and projects in the User Manager DB
 */
public class UserManagerUtils {
    
    /**
     * Receives the warnings and severe failures. Several methods also print entry and exit lines
     * to standard output whatever the debug flag says.
     */
    private static final Logger logger =
      Logger.getLogger(UserManagerUtils.class.getName());

    /**
     * Private and assigned only here, so every debug block runs only if this initial value is
     * changed.
     */
    private static boolean debug = false;


    /**
     * Draws a new member id from the sequence, inserts the UM_MEMBER row with the current time as
     * create date, and returns a User built from the same values. Nothing is returned if the
     * insert throws.
     */
    public static User createUser(Connection c, String firstName, 
      String lastName, String creator) throws SQLException {
      
        if (debug) {
            System.out.println("*** Entering createUser with  " 
              + firstName + " " + lastName);
        } 
        // The id is fetched before the insert so it can be both bound and returned. A sequence
        // value is used up even when the insert later fails.
        PreparedStatement memberIdSt = 
          c.prepareStatement("select UMMEMIDNUM_seq.nextval from dual");
        ResultSet memberIdResult = memberIdSt.executeQuery();
        memberIdResult.next();
        int memberId = memberIdResult.getInt(1);
        memberIdResult.close();
        memberIdSt.close();
        if (debug) {
            System.out.println("MEMIDNUM_seq.nextval = " + memberId);
        }
        // One Date instance feeds both the bound column value and the returned User.
        Date createDate = new Date();
        PreparedStatement createUserSt = 
          c.prepareStatement("INSERT INTO UM_MEMBER "
            + "(MEMIDNUM,FIRSTNAME,LASTNAME,createDate,createdBy) "
            + " VALUES (?,?,?,?,?)");   
        createUserSt.setInt(1,memberId);
        createUserSt.setString(2,firstName);
        createUserSt.setString(3,lastName);
        createUserSt.setDate(4,new java.sql.Date(createDate.getTime()));
        createUserSt.setString(5,creator);
        // The finally block closes the insert statement even when executeUpdate throws. The
        // exception still propagates, so a failed insert never yields a User.
        try {
            createUserSt.executeUpdate();
        } finally {
            createUserSt.close();
        }
        if (debug) {
            System.out.println("memberId " + memberId);
            System.out.println("firstName " + firstName);
            System.out.println("lastName " + lastName);
            System.out.println("createDate " + new java.sql.Date(createDate.getTime()));
            System.out.println("creator " + creator);
        } 
        if (debug) {
            System.out.println("*** Leaving createUser, returning values " +
              memberId + ", "  + firstName + ", " + lastName + ", " + createDate);
        } 
        // The memIdNum carried here is what addUserToProject and addUserToInstitution later read
        // through getMemIdNum.
        return new User(memberId, firstName, lastName, creator, createDate);
   }  
    
    /** addUserToProject attaches user to project by adding with unique
     *  projmemidnum to UM_PROJECT_MEMBERS
     */
    public static void addUserToProject(Connection c, User user, String project, String creator) 
      throws SQLException {
        // Draws a project-member id, inserts the membership row, then records the id and project
        // on the passed User. mergeUM_Project_Institution keys on that stored id.
        PreparedStatement memProjIdSt = 
          c.prepareStatement("select UMprojmemidnum_seq.nextval from dual");
        ResultSet memProjIdResult = memProjIdSt.executeQuery();
        memProjIdResult.next();
        int memProjId = memProjIdResult.getInt(1);
        Date createDate = new Date();
        memProjIdResult.close();
        memProjIdSt.close();
        if (debug) {
             System.out.println("*** Entering addUserToProject " +
               memProjId + " " + user.getMemIdNum() + " " +
               user.getFirstName() + " " + user.getLastName());
        }
        PreparedStatement addUserToProjectSt = 
          c.prepareStatement("INSERT INTO UM_PROJECT_MEMBERS"
            + "(projmemidnum,memidnum, "
            + " project,activestatus, createDate,createdBy) "
            + " VALUES (?,?,?,'Y',?,?)"); 
        // The activestatus column is the literal 'Y' in the SQL, so every new link starts active.
        // updateUM_Member_Status is what later changes it.
        addUserToProjectSt.setInt(1,memProjId);
        addUserToProjectSt.setInt(2,user.getMemIdNum());
        addUserToProjectSt.setString(3,project);
        addUserToProjectSt.setDate(4,new java.sql.Date(createDate.getTime()));
        addUserToProjectSt.setString(5,creator);
        try {
            addUserToProjectSt.executeUpdate();
        } finally {
	addUserToProjectSt.close();
        }
        // Reached only after a successful insert, because an exception leaves the method first.
        // The User is therefore never given an id whose row was not written.
        user.setProjectIdNum(memProjId);
        user.setProject(project);
        if (debug) {
            System.out.println("memProjId = " + memProjId);
            System.out.println("memIdNum = " + user.getMemIdNum());
            System.out.println("project = " + project);
            System.out.println("date = " + new java.sql.Date(createDate.getTime()));
            System.out.println("creator = " + creator); 
        } 
        if (debug) {
            System.out.println("*** Leaving addUserToProject");
        }
    }
    
    /**
     * Makes sure an institution row exists and carries the given country. The name lookup is
     * case-insensitive, and a null or empty country is stored as "not_stated". For example,
     * ("ABC", "") against an existing row "abc" with country "Italy" updates that row's country to
     * "not_stated".
     */
    public static void checkUM_Institution(Connection c,  String institution, 
            String country) throws SQLException {
        if (debug) {
            System.out.println("*** Entering  checkUM_Institution  " + 
              institution + ", " + country);
        }
        boolean institutionExists = false;
        String currentCountry = null;
        String countryForTable = country;
        // Null and the empty string both map to the same placeholder, so both the update and the
        // insert below bind a non-empty country.
        if (country == null || "".equals(country)) {
           countryForTable = "not_stated";
        }
        PreparedStatement checkInstSt = c.prepareStatement("select institution, country from" 
          + " um_institutions where lower(institution) = lower(?)  ");
        checkInstSt.setString(1, institution);
        ResultSet checkInstStResult = checkInstSt.executeQuery();
	// Only the first matching row's country is compared. The update matches by lower(institution),
	// however, so it rewrites every row whose name differs only in case.
	institutionExists = checkInstStResult.next();
	if (institutionExists) {
          currentCountry = checkInstStResult.getString("country");
          // This Java comparison is case-sensitive, so a stored "italy" against a requested
          // "Italy" still triggers an update.
          if (!currentCountry.equals(countryForTable)) {
            PreparedStatement updateInstSt = c.prepareStatement("update um_institutions"
              + " set country = ? where lower(institution) = lower(?) ");
            updateInstSt.setString(1, countryForTable);
            updateInstSt.setString(2, institution);
            updateInstSt.executeUpdate();
            updateInstSt.close();
          } 
	}
        else {
          // A missing institution is added instead of being treated as an error. A failed insert
          // is logged and thrown.
          logger.log(Level.WARNING, "institution missing in Fermi db " + institution);
          // The try-with-resources closes the insert statement on both paths. On failure, the
          // lookup statement is also closed before the exception is rethrown.
          try (
	    PreparedStatement addInstSt = c.prepareStatement("insert into um_institutions"
                + " (institution,country) VALUES(?,?)")) {
	    addInstSt.setString(1, institution);  
            addInstSt.setString(2,countryForTable);
	    addInstSt.executeUpdate();
            addInstSt.close();
          }
          catch (SQLException e4) {
            logger.log(Level.SEVERE, "add failed for " + institution + " e4 " + e4);
            checkInstSt.close();
            throw e4;
          }
          if (debug) { System.out.println("Add Institution " + institution + " country " + 
            country + " or blank "); 
          }
        } 
        // Reached on the update, no-change and successful-insert paths.
        checkInstSt.close();
        // Printed whether or not debug is on, unlike the entry message.
        System.out.println("*** Leaving  checkUM_Institution ");
    }


    
    /**
     * Upserts the UM_PROJECT_INSTITUTIONS row keyed by the User's project id, which must already
     * be set by addUserToProject. A matched row gets the new institution and the fixed project
     * literal, and otherwise a row is inserted with that id. For example, project id 42 with
     * institution "ABC" either rewrites row 42 or creates it.
     */
    public static void mergeUM_Project_Institution(Connection c, User user, 
            String institution) throws SQLException {
        System.out.println("*** Entering  mergeUM_Project_Institution " + 
          institution + ", " + user.getProjectIdNum());
        // This string only appears in the debug output after a failed merge. The executed
        // statement below binds the same values as parameters.
        String sqlstr = "MERGE into UM_PROJECT_INSTITUTIONS projname "
          +   "using (select 1 from dual) d "
          +  "on (projname.projinstidnum = " + user.getProjectIdNum() + " "
          + "when matched then "
          + "update set projname.institution = " + institution + ", "
          + "projname.project = 'Fermi' "
          + "when not matched then insert (projname.institution, projname.project, projname.projinstidnum) "
          + "VALUES (" + institution + ",'Fermi'," + user.getProjectIdNum() + ")";

    try ( 
       PreparedStatement checkProjectSt = c.prepareStatement("MERGE into UM_PROJECT_INSTITUTIONS projname "
          +   "using (select 1 from dual) d "
          +  "on (projname.projinstidnum = ? ) "
          + "when matched then "
          + "update set projname.institution = ?, "
          + "projname.project = 'Fermi' "
          + "when not matched then insert (projname.institution, projname.project, projname.projinstidnum) "
          + "VALUES (?,'Fermi',?)")) {
       // The id is bound at positions 1 and 4 and the institution at 2 and 3, because each value
       // appears once in the ON/UPDATE part and again in the INSERT branch.
       checkProjectSt.setInt(1,user.getProjectIdNum());
       checkProjectSt.setString(2,institution);
       checkProjectSt.setString(3,institution);
       checkProjectSt.setInt(4,user.getProjectIdNum());
       checkProjectSt.executeUpdate();
       checkProjectSt.close();
    }  
    catch (SQLException s1) {
      // The failure is logged and rethrown, so the caller does not go on as if the row were
      // written.
      logger.log(Level.SEVERE, "sql exception s1 " + s1);
      // Extra detail, including the built SQL text, shown only when debug is on.
      if(debug) {
        System.out.println("sqlstr " + sqlstr);
        System.out.println("Exception s1 " + s1);
      }
      throw s1;
    }
    if(debug) {
        System.out.println("*** Leaving  mergeUM_Project_Institution " );
    }
  }

        

    /**
     * The sequence value is drawn before the insert, so a failed insert still uses up an id. The
     * insert marks the row current_inst 'Y', and failures are logged and thrown.
     */
    public static void addUserToInstitution(Connection c, User user, 
        String institution, String creator) throws SQLException {
        // Printed unconditionally, as is the leaving line at the end.
        System.out.println("*** Entering  addUserToInstitution " + 
          institution);
        // A fresh meminstidnum is drawn on every call, so calling twice for the same member adds a
        // second institution row rather than replacing the first.
        PreparedStatement memInstIdSt = 
          c.prepareStatement("select ummemberinst_seq.nextval from dual");
        ResultSet memInstIdStResult = memInstIdSt.executeQuery();
	memInstIdStResult.next();
        int memInstId = memInstIdStResult.getInt(1);
        memInstIdStResult.close();
        memInstIdSt.close();
        if (debug) {
          System.out.println("meminstidnum = " +memInstId);
          System.out.println("memIdNum = " + user.getMemIdNum());
          System.out.println("institution = " + institution);
          System.out.println(" creator = " + creator);
        }
        // createdate comes from the database clock (sysdate), whereas createUser and
        // addUserToProject stamp times from the client's Date.
        try (
          PreparedStatement  addInstiSt = c.prepareStatement("insert into um_member_institution"
            + " (memidnum, meminstidnum, institution, createdby, createdate, current_inst)"
            + " values(?,?,?,?,sysdate,'Y')")) {
          addInstiSt.setInt(1,user.getMemIdNum());
          addInstiSt.setInt(2,memInstId);
          addInstiSt.setString(3,institution);
          addInstiSt.setString(4,creator);
          addInstiSt.executeUpdate();
          addInstiSt.close();
          // The User is updated only after the insert returns, so a thrown exception leaves its
          // institution fields unchanged.
          user.setMemInstIdNum(memInstId);
          user.setInstitution(institution);
        }
        catch (SQLException s2) {
          logger.log(Level.SEVERE, "add user to institution failed, memidnum "+ 
            user.getMemIdNum() + "  s2 " +s2);
          if(debug) {
            System.out.println("Add user to institution failed for ." 
              + user.getMemIdNum() + " exception " + s2);
          }   
          throw s2;
       }
       System.out.println("*** Leaving  addUserToInstitution " + memInstId + " memberid " 
           + user.getMemIdNum());
    }


    /**
     * Upserts one member-institution row keyed by the pair (memidnum, meminstidnum). A match gets
     * the new institution plus modifier and modify date, and a miss is inserted with creator and
     * create date. Unlike addUserToInstitution, no sequence id is drawn here, and the insert
     * branch does not set current_inst.
     */
    public static void mergeUM_Member_Institution(Connection c, int memidnum, int meminstidnum, 
          String institution, String creator) throws SQLException {

      System.out.println("*** Entering mergeUM_Member_Institution meminstidnum=" 
        + meminstidnum  + ", " + institution);
      PreparedStatement  mergeInstitutionSt = c.prepareStatement("merge into um_member_institution iname "
        + "using (select 1 from dual) d  on (iname.memidnum=? and iname.meminstidnum = ?) "
        + "when matched then  "
        + "update set iname.institution= ?,modifiedby=?,modifydate=sysdate  "
        + "when not matched then insert (iname.memidnum,iname.meminstidnum,iname.institution,  "
        + "iname.createdby,iname.createdate) values(?,?,?,?,sysdate)");
      // Positions 1 to 4 serve the ON and UPDATE parts, and 5 to 8 repeat the same values for the
      // INSERT branch.
      try {	
        mergeInstitutionSt.setInt(1,memidnum); 
        mergeInstitutionSt.setInt(2,meminstidnum);
        mergeInstitutionSt.setString(3,institution);
        mergeInstitutionSt.setString(4,creator);
        mergeInstitutionSt.setInt(5,memidnum);
        mergeInstitutionSt.setInt(6,meminstidnum);
        mergeInstitutionSt.setString(7,institution);
        mergeInstitutionSt.setString(8,creator);
        mergeInstitutionSt.executeUpdate();
        mergeInstitutionSt.close();
      }
      catch (SQLException s3) {  
        // On failure the statement is closed here before rethrowing, since the close inside the
        // try is skipped.
        System.out.println("Error mergeUM_Member_Institution memidnum " + memidnum + 
           "meminstidnum " + meminstidnum + "exception " + s3); 
        mergeInstitutionSt.close();
        throw s3;
      }
      System.out.println("*** Leaving mergeUM_Member_Institution ");
    }

    /**
     * There is one history row per projmemidnum. The role is upper-cased in both branches, and
     * execution errors are printed, then thrown.
     */
    public static void mergeUM_Projmem_History(Connection c, int projmemidnum, 
            String projrole, String creator)
       throws SQLException {
      System.out.println("*** Entering mergeUM_Projmem_History " 
          +  "projrole =" + projrole);
        // Shares the projmemidnum key with mergeUM_ProjMem_History_Dates, so whichever runs first
        // inserts the row and the other only updates its own columns. A role-only insert leaves
        // the dates unset, and the reverse also holds. Binding uses 1 for the key, 2 and 3 for the
        // update, and 4 to 6 for the insert.
        PreparedStatement mergeProjHistSt = 
          c.prepareStatement("merge into um_projmem_history hist "
          + "using (select 1 from dual) d  "
          + "on (hist.projmemidnum =? ) "
          + "when matched then  "
          + "update set hist.projrole = upper(?),modifiedby=?,modifydate=sysdate  "
          + "when not matched then "
          + "insert (hist.projmemidnum, hist.projrole,  hist.createdby,hist.createdate) "
          + "values(?,upper(?),?,sysdate)");
        try {
          mergeProjHistSt.setInt(1,projmemidnum);
          mergeProjHistSt.setString(2,projrole);
          mergeProjHistSt.setString(3,creator);
          mergeProjHistSt.setInt(4,projmemidnum);
          mergeProjHistSt.setString(5,projrole);
          mergeProjHistSt.setString(6,creator);
          mergeProjHistSt.executeUpdate();
          mergeProjHistSt.close();
      }
     catch (SQLException s4) {
       System.out.println("Exception from mergeUM_Projmem_History " + s4);
       mergeProjHistSt.close();
       throw s4;
     }
     System.out.println("*** Leaving mergeUM_Projmem_History projmemidnum = " 
        + projmemidnum);
     
    }

    /**
     * Sets the start and end dates on the history row for projmemidnum, updating it if present and
     * inserting it otherwise. For example, calling this for id 7 and then mergeUM_Projmem_History
     * for id 7 leaves one row holding both the dates and the role.
     */
    public static void mergeUM_ProjMem_History_Dates(Connection c, int projmemidnum,
      java.sql.Date dateJoined, java.sql.Date dateLeft, String creator) throws SQLException {
        System.out.println("Date Joined " + dateJoined);
        PreparedStatement updateDateJoined = c.prepareStatement("merge into um_projmem_history dj "
          + "using (select 1 from dual) d "
          + " on (dj.projmemidnum=?) "
          + "when matched then  "
          + "update set dj.projstartdate=?,dj.projenddate=?,modifiedby=?,modifydate=sysdate "
          + " when not matched then "
          + "insert (dj.projmemidnum,dj.projstartdate,dj.projenddate,dj.createdby,"
          + "dj.createdate) "
          + " values(?,?,?,?,sysdate)");
        // Each date is bound twice, once for the UPDATE branch (2, 3) and once for the INSERT
        // branch (6, 7).
        updateDateJoined.setInt(1,projmemidnum);
        updateDateJoined.setDate(2,dateJoined);
        updateDateJoined.setDate(3,dateLeft);
        updateDateJoined.setString(4,creator);
        updateDateJoined.setInt(5,projmemidnum);
        updateDateJoined.setDate(6,dateJoined);
        updateDateJoined.setDate(7,dateLeft);
        updateDateJoined.setString(8,creator);             
        updateDateJoined.executeUpdate();
        updateDateJoined.close();
    }               
                
    /**
     * Keeps one username per (memidnum, description) pair. For member 5, a description already on
     * file has its username replaced, while a new description adds a second row for that member.
     */
    public static void mergeUM_Member_UserName(Connection c, int memIdNum,  
        String username, String description, String creator) throws SQLException {
       
        System.out.println("*** Entering mergeUM_Member_UserName "  
           + username);
        PreparedStatement updateUsername = 
          c.prepareStatement("merge into um_member_username uname "
          + "using (select 1 from dual) d  " 
          + "on (uname.memidnum=? and uname.description = ?) "
          + "when matched then  " 
          + "update set uname.username= ?,modifiedby=?,modifydate=sysdate  "
          + "when not matched then insert (uname.memidnum,uname.username,uname.description,  "
          + "uname.createdby,uname.createdate) " 
          + "values(?,?,?,?,sysdate)");
        // The ON clause takes the description before the username, while the INSERT values follow
        // the column list: username at 6 and description at 7.
        updateUsername.setInt(1,memIdNum);
        updateUsername.setString(2,description);
        updateUsername.setString(3,username);
        updateUsername.setString(4,creator);
        updateUsername.setInt(5,memIdNum);
        updateUsername.setString(6,username);
        updateUsername.setString(7,description);
        updateUsername.setString(8,creator);              
        try {
          updateUsername.executeUpdate();
        } finally {
          updateUsername.close();
        }
        System.out.println("*** Leaving mergeUM_Member_UserName ");
    }
    
    /** update um_project_members.activestatus
     */
    public static void updateUM_Member_Status(Connection c, String username,
            String status) throws SQLException {
           
        System.out.println("*** Entering updateUM_Member_Status " + 
              username + " status = " + status);
        String queryString = "UPDATE um_project_members e " +
         "SET e.activestatus = ? " +
          "WHERE exists " +
           "(SELECT a.memidnum " +
             "FROM um_member_username a "
           + "WHERE a.username= ? AND e.memidnum = a.memidnum)";
       PreparedStatement memberStatusSt = c.prepareStatement(queryString);
       memberStatusSt.setString(1,status);
       memberStatusSt.setString(2,username);
       memberStatusSt.executeUpdate();
       memberStatusSt.close();
       System.out.println("*** Leaving updateUM_Member_Status ");
    }
         
    
    /**
     * Upserts one communication per (projmemidnum, communicationtype). Calling again with the same
     * type replaces the stored value, and a new type adds a row. The parameter order
     * (communication, type, creator, id) differs from the bind order, which starts with the id and
     * type for the ON clause.
     */
    public static void mergeUM_Member_Communications(Connection c, String communication,
       String type,  String creator, int projmemidnum) throws SQLException {
      System.out.println("mergeUM_Member_Communication ARGS " + 
         communication + ", " + type + ", " + projmemidnum);  
      String mergeString = "merge into um_projmem_communications ucomm "
         + "using (select 1 from dual) d  on (ucomm.projmemidnum=? and ucomm.communicationtype = ?) "
         + "when matched then  "
         + "update set ucomm.communication= ?,modifiedby=?,modifydate=sysdate  "
         + "when not matched then insert (ucomm.projmemidnum,ucomm.communication,ucomm.communicationtype,  "
         + "ucomm.createdby,ucomm.createdate) "
         + "values(?,?,?,?,sysdate)";
         
      PreparedStatement updateCommunicationSt = 
        c.prepareStatement(mergeString);
      updateCommunicationSt.setInt(1,projmemidnum);
      updateCommunicationSt.setString(2, type); 
      updateCommunicationSt.setString(3, communication);
      updateCommunicationSt.setString(4,creator);
      updateCommunicationSt.setInt(5,projmemidnum);
      updateCommunicationSt.setString(6,communication);
      updateCommunicationSt.setString(7,type);
      updateCommunicationSt.setString(8,creator);  
      updateCommunicationSt.executeUpdate();
      updateCommunicationSt.close();
    }
       
    /**
     * Only the row with this memidnum changes. SQL errors are printed and thrown, so a failed
     * update reaches the caller.
     */
    public static void updateUM_Member(Connection c, String firstName,
        String lastName, String creator, int memidnum) throws SQLException {
       System.out.println("*** Entering updateUM_Member " + 
            firstName + " " + lastName);
       // The names and modifier are always overwritten together. If no row has this memidnum, zero
       // rows change and no exception is raised.
       String queryString =    "UPDATE um_member set firstname = ?, lastname = ? , " 
        + "modifiedby = ?, modifydate=sysdate where memidnum = ? "; 
        
       try (
         PreparedStatement updateMemberSt =
           c.prepareStatement(queryString)) {
         updateMemberSt.setString(1,firstName);
         updateMemberSt.setString(2,lastName);
         updateMemberSt.setString(3,creator);
         updateMemberSt.setInt(4,memidnum);
         updateMemberSt.executeUpdate();
         updateMemberSt.close();
       }
       catch (SQLException e1) {
         System.out.println("update um_member set firstname " +  firstName + 
            " lastname " + lastName + " modifyDate = sysdate " + " modifiedBy " + 
             creator  + " memidnum " + memidnum );
         System.out.println("Exception e : " + e1);
         throw e1;
       }
      System.out.println("*** Leaving updateUM_Member");
    }

    /**
     * Runs in two steps: it finds the metaid whose data matches memberCategory case-insensitively,
     * then merges the metadata row keyed by projmemidnum alone. Each project member therefore
     * holds one metadata row, and a new category replaces the metaid and value. A lookup
     * SQLException is only logged, and the merge is skipped without an error reaching the caller.
     */
    public static void updateUM_ProjMem_Metadata(Connection c, String memberCategory,  
       String membervalue, int projmemidnum, String creator) throws SQLException {
       System.out.println("*** Entering updateUM_ProjMem_Metadata " + 
         "memberValue = " + membervalue + " memberCat = " + memberCategory + 
         " projmemidnum = " + projmemidnum);
        PreparedStatement metaIdSt = null;
        ResultSet metaIdResult = null;
        // -1 marks "no metaid found". It stays -1 whenever the lookup block throws before the
        // assignment.
        int foundMetaId = -1;
      try {    
        metaIdSt = c.prepareStatement("select metaid from um_metadata where lower(data) = lower(?)");
        metaIdSt.setString(1,memberCategory);
	metaIdResult = metaIdSt.executeQuery();
        metaIdResult.next();
        foundMetaId = metaIdResult.getInt(1);  
        System.out.println("metaid = " + foundMetaId);
        metaIdResult.close();
        metaIdSt.close();
      }
      catch (SQLException e2) {
        logger.log(Level.SEVERE,"updateUM_ProjMem_Metadata failed to get metaId for " +
           projmemidnum + " e2 " + e2);  
        if (debug) { 
          System.out.println("update um_projmem_metadata failed to " 
            + "get metaId for " + projmemidnum); 
        } 
      } 
      finally {
        // Closes the lookup statement on both the success and failure paths.
        if (metaIdSt != null) metaIdSt.close();
      }
      // Any metaid of 0 or more counts as found, including 0.
      if (foundMetaId > -1) { 
        try (
          PreparedStatement updateMetadata = 
            c.prepareStatement("MERGE into UM_PROJMEM_METADATA pdata "
            + "using (select 1 from dual) d on (pdata.projmemidnum = ? ) "
            + "when matched then update set metaid = ?, value = upper(?), "
            + "modifydate = sysdate, modifiedby = ? "
            + "when not matched then insert (projmemidnum, metaid, value, createdate, createdby) "
            + "values(?,?,upper(?),sysdate,?)")) {
         updateMetadata.setInt(1,projmemidnum);   
         updateMetadata.setInt(2,foundMetaId);
         updateMetadata.setString(3,membervalue);
         updateMetadata.setString(4,creator);
         updateMetadata.setInt(5,projmemidnum);
         updateMetadata.setInt(6,foundMetaId);
         updateMetadata.setString(7,membervalue);
         updateMetadata.setString(8,creator); 
         updateMetadata.executeUpdate();
         updateMetadata.close();
       }
       catch (SQLException e3) {
         logger.log(Level.SEVERE, "updateUM_ProjMem_Metadata failed to update projmemidnum " 
        + projmemidnum + " e3 " + e3); 
         if (debug) {
           System.out.println("update um_projmem_metadata failed to update projmemidnum " + 
            projmemidnum);
         }
         // Unlike a failed lookup, a failed merge is rethrown to the caller.
         throw e3;

       }
     } 
     if (debug) { 
       System.out.println("*** Leaving updateUM_ProjMem_Metadata ");
     }
   }
}
