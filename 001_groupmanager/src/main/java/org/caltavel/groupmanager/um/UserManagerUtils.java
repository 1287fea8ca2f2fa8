/*
 * Static JDBC helpers that write user-management records to the database: members, project
 * memberships, institutions and member links to them, usernames, communications, and
 * per-membership role, date and metadata rows. Creation methods draw a fresh key from a database
 * sequence, insert one row, and store that key on the User object. Later methods read those keys
 * back, so createUser must run before addUserToProject, and addUserToProject before
 * mergeUM_Project_Institution. Most other methods are single MERGE upserts that update the row
 * matching their key columns or insert it when none matches. No method commits or rolls back, so
 * when writes become durable depends on the caller's Connection.
 */
package org.caltavel.groupmanager.um;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UserManagerUtils {

	/**
	 * Receives the failure messages logged just before most methods rethrow their SQLException,
	 * and the warning for a newly inserted institution.
	 */
	private static final Logger logger = Logger.getLogger(UserManagerUtils.class.getName());
	/**
	 * Gates most console tracing. The class has no setter for it, so tracing stays off unless this
	 * initial value is changed.
	 */
	private static boolean debug = false;

	/**
	 * Draws the member key from its sequence, inserts the UM_MEMBER row, and returns a User
	 * carrying that key. addUserToProject, addUserToInstitution and the member merges identify the
	 * member by this key.
	 */
	public static User createUser(Connection c,String firstName,String lastName,String creator) throws SQLException {	

		if(debug)System.out.println("*** Entering createUser with  "+firstName+" "+lastName);

		PreparedStatement memberIdSt = c.prepareStatement("select UMMEMIDNUM_seq.nextval from dual");

		ResultSet memberIdResult = memberIdSt.executeQuery();
		// A sequence select returns a single row, so one next() positions on the value read below.
		memberIdResult.next();

		int memberId = memberIdResult.getInt(1);
		memberIdResult.close();
		memberIdSt.close();

		if(debug)System.out.println("MEMIDNUM_seq.nextval = "+memberId);

		// One Date feeds both the stored createDate and the returned User, so the object and the
		// row hold the same creation time. This is the JVM clock, unlike the sysdate stamps in the
		// other methods.
		Date createDate = new Date();

		PreparedStatement createUserSt = c.prepareStatement(
				"INSERT INTO UM_MEMBER (MEMIDNUM,FIRSTNAME,LASTNAME,createDate,createdBy) " +
						" VALUES (?,?,?,?,?)");

		createUserSt.setInt(1,memberId);
		createUserSt.setString(2,firstName);
		createUserSt.setString(3,lastName);
		createUserSt.setDate(4,new java.sql.Date(createDate.getTime()));
		createUserSt.setString(5,creator);

		// The finally block closes the statement whether or not the insert succeeds. On failure
		// the exception reaches the caller, no User is returned, and the sequence value already
		// drawn is not handed out again.
		try {
			createUserSt.executeUpdate();
		} finally {
			createUserSt.close();
		}


		if(debug)System.out.println("memberId "+memberId);
		if(debug)System.out.println("firstName "+firstName);
		if(debug)System.out.println("lastName "+lastName);
		if(debug)System.out.println("createDate "+(new java.sql.Date(createDate.getTime())));
		if(debug)System.out.println("creator "+creator);

		if(debug)System.out.println("*** Leaving createUser, returning values "+memberId+", "+firstName+", "+lastName+", "+createDate);

		return new User(memberId,firstName,lastName,creator,createDate);
	}

	/**
	 * Draws a project-membership key, inserts the membership row for the member key already on the
	 * User, and only then records that key and the project on the User.
	 * mergeUM_Project_Institution later reads the key back with getProjectIdNum.
	 */
	public static void addUserToProject(Connection c, User user, String project, String creator) throws SQLException {

		//First get unique id number for adding user to project 
		PreparedStatement memProjIdSt = c.prepareStatement("select UMprojmemidnum_seq.nextval from dual");
		ResultSet memProjIdResult = memProjIdSt.executeQuery();

		memProjIdResult.next();
		int memProjId = memProjIdResult.getInt(1);
		Date createDate = new Date();

		memProjIdResult.close();
		memProjIdSt.close();

		if(debug)System.out.println("*** Entering addUserToProject "+memProjId+" "+user.getMemIdNum()+" "+user.getFirstName()+" "+user.getLastName());

		PreparedStatement addUserToProjectSt = c.prepareStatement(
				"INSERT INTO UM_PROJECT_MEMBERS(projmemidnum,memidnum, "+
						" project,activestatus, createDate,createdBy) "+
				" VALUES (?,?,?,'Y',?,?)");

		addUserToProjectSt.setInt(1, memProjId);
		addUserToProjectSt.setInt(2, user.getMemIdNum());
		addUserToProjectSt.setString(3, project);
		addUserToProjectSt.setDate(4, new java.sql.Date(createDate.getTime()));
		addUserToProjectSt.setString(5, creator);
		try {
			addUserToProjectSt.executeUpdate();
		} catch (SQLException e4) {
			logger.log(Level.SEVERE,"add failed on "+user.getFirstName() +" "+ user.getLastName() + 
					" in addUserToProject. Error: " + e4.getMessage());	
			// Closed here because the rethrow skips the close after the try block, which covers
			// only the success path.
			addUserToProjectSt.close();
			throw e4;
		}
		addUserToProjectSt.close();

		// These setters run only once the insert above succeeded: a failure is logged and thrown.
		user.setProjectIdNum(memProjId);
		user.setProject(project);
		
		if(debug)System.out.println("memProjId = "+memProjId);
		if(debug)System.out.println("memIdNum = "+user.getMemIdNum());
		if(debug)System.out.println("project = "+project);
		if(debug)System.out.println("date = "+(new java.sql.Date(createDate.getTime())));
		if(debug)System.out.println("creator = "+creator);

		if(debug)System.out.println("*** Leaving addUserToProject");
	}


	/**
	 * Makes sure an um_institutions row exists for the name and that its country matches the
	 * normalized argument. A null or empty country is stored as "not_stated". The existence check
	 * and the update both compare names case-insensitively, so "Univ A" and "univ a" are the same
	 * institution.
	 */
	public static void checkUM_Institution(Connection c, String institution, String country) throws SQLException {


		System.out.println("*** Entering  checkUM_Institution  "+institution+", "+country);
		
		String countryForTable = country;
		if (country == null || "".equals(country)) {
			countryForTable = "not_stated";
		}
		PreparedStatement checkInstSt = c.prepareStatement("select institution, country from um_institutions where lower(institution) = lower(?)  ");
		checkInstSt.setString(1, institution);

		ResultSet checkInstStResult = checkInstSt.executeQuery();
	 
		boolean institutionExists = checkInstStResult.next();
		if (institutionExists) {			
			System.out.println("INSTITUTION EXISTS !! "+institution+" Country is "+country);
			// Example: the stored country is "Italy" and the call passes null. countryForTable
			// becomes "not_stated", which differs, so the stored country is overwritten with
			// "not_stated". A blank argument therefore replaces a known country.
			String currentCountry = checkInstStResult.getString("country");
			System.out.println("...checkUM_Institution: update um_institution set country="+country+" where Inst="+institution);
			if (!currentCountry.equals(countryForTable)) {
				//update the country since it's changing.
				PreparedStatement updateInstSt = c.prepareStatement("update um_institutions set country = ? where lower(institution) = lower(?) ");
				updateInstSt.setString(1, countryForTable);
				updateInstSt.setString(2, institution);
				updateInstSt.executeUpdate();
				updateInstSt.close();
			}
		} else {
			// A missing institution is inserted with the normalized country. An insert failure is
			// logged and thrown.
			logger.log(Level.WARNING, "institution "+ institution +" missing in Fermi db ");
					
			// The explicit close inside the try-with-resources is harmless, because closing a JDBC
			// Statement that is already closed does nothing.
			try (PreparedStatement addInstSt = c.prepareStatement("insert into um_institutions (institution,country) VALUES(?,?)")) {
				addInstSt.setString(1,institution);
				addInstSt.setString(2,countryForTable);
				addInstSt.executeUpdate();
				addInstSt.close();
			} catch (SQLException e4) {
				logger.log(Level.SEVERE,"add failed for "+ institution+ " Error: " + e4.getMessage());
				// The lookup statement is closed before the rethrow, because the rethrow skips the
				// normal close further down.
				checkInstSt.close();
				throw e4;
			}
			if(debug)System.out.println("Add Institution "+institution+" country "+country +" or blank ");

		}

		// Closing the statement also closes the lookup ResultSet, which is never closed on its
		// own.
		checkInstSt.close();

		if(debug)System.out.println("*** Leaving  checkUM_Institution ");

	}


	/**
	 * Upserts the project-institution row keyed on the user's project-membership key, so the row
	 * for a membership is reused rather than duplicated. A matching row has its institution
	 * replaced, and the project column is set to the fixed literal on both branches.
	 */
	public static void mergeUM_Project_Institution(Connection c, User user, String institution) throws SQLException {

		if(debug)System.out.println("*** Entering  mergeUM_Project_Institution "+institution+", "+user.getProjectIdNum());

		// This concatenated string is never executed. It only appears in the debug output when the
		// prepared merge below fails; that failure is then thrown.
		String sqlstr =
						"MERGE into UM_PROJECT_INSTITUTIONS projname using (select 1 from dual) d on (projname.projinstidnum = "+user.getProjectIdNum()+ " when matched then "+
						"update set projname.institution = "+institution+", projname.project = 'Fermi' "+
						"when not matched then insert (projname.institution, projname.project, projname.projinstidnum) "+
						"VALUES ("+institution+",'Fermi',"+user.getProjectIdNum()+")";
		
		try (PreparedStatement checkProjectSt = c.prepareStatement(
						"MERGE into UM_PROJECT_INSTITUTIONS projname using (select 1 from dual) d on (projname.projinstidnum = ? ) when matched then "+
						"update set projname.institution = ?, projname.project = 'Fermi' "+
						"when not matched then insert (projname.institution, projname.project, projname.projinstidnum) "+
						"VALUES (?,'Fermi',?)")) {

			// The MERGE takes separate placeholders for the update and insert branches. So the
			// membership key is bound at 1 and 4, and the institution at 2 and 3.
			checkProjectSt.setInt(1, user.getProjectIdNum());
			checkProjectSt.setString(2, institution);		
			checkProjectSt.setString(3, institution);
			checkProjectSt.setInt(4, user.getProjectIdNum());
			
			checkProjectSt.executeUpdate();
			checkProjectSt.close();
		} catch (SQLException s1) {
			logger.log(Level.SEVERE,"sql exception. Error: " + s1.getMessage());
			if(debug)System.out.println("sqlstr "+sqlstr);
			if(debug)System.out.println("Exception s1 "+s1);
			throw s1;
		}

		if(debug)System.out.println("*** Leaving  mergeUM_Project_Institution ");

	}

	/**
	 * Draws a member-institution key and inserts a link marked current 'Y', stamped with the
	 * database clock. The User receives the key and institution only after the insert succeeds. On
	 * failure it keeps its earlier values and the exception is rethrown.
	 */
	public static void addUserToInstitution(Connection c, User user, String institution, String creator) throws SQLException {

		if(debug)System.out.println("*** Entering  addUserToInstitution "+institution);

		PreparedStatement memInstIdSt = c.prepareStatement("select ummemberinst_seq.nextval from dual");
		  
		ResultSet memInstIdStResult = memInstIdSt.executeQuery();
		memInstIdStResult.next();
		int memInstId = memInstIdStResult.getInt(1);
		memInstIdStResult.close();
		memInstIdSt.close();
		if(debug)System.out.println("meminstidnum = "+memInstId);
		if(debug)System.out.println("memIdNum = "+user.getMemIdNum());
		if(debug)System.out.println("institution = "+institution);
		if(debug)System.out.println(" creator = "+creator);

		try (PreparedStatement addInstiSt = c.prepareStatement("insert into um_member_institution (memidnum, meminstidnum, institution, "+
	"createdby, createdate, current_inst) values(?,?,?,?,sysdate,'Y')")) {

			addInstiSt.setInt(1,user.getMemIdNum());
			addInstiSt.setInt(2,memInstId);
			addInstiSt.setString(3,institution);
			addInstiSt.setString(4, creator);
			addInstiSt.executeUpdate();
			addInstiSt.close();
			user.setMemInstIdNum(memInstId);
			user.setInstitution(institution);
			
		} catch (SQLException s2) {
			logger.log(Level.SEVERE,"add user to institution failed, memidnum "+ user.getMemIdNum() + 
				" Error: " + s2.getMessage());
			if(debug)System.out.println("Add user to institution failed for ."+user.getMemIdNum()+" exception "+s2.getMessage());
			throw s2;
		}
		if(debug)System.out.println("*** Leaving  addUserToInstitution "+memInstId+" memberid "+user.getMemIdNum());
	}



	/**
	 * Upserts a member-institution link keyed on the pair of member key and link key. A match
	 * renames the institution and sets the modifier stamps. Otherwise a row is inserted with
	 * creator stamps and no current flag.
	 */
	public static void mergeUM_Member_Institution(Connection c, 
			int memidnum,int meminstidnum, String institution, String creator) throws SQLException {

		if(debug)System.out.println("*** Entering mergeUM_Member_Institution meminstidnum="+meminstidnum+", "+institution);

		PreparedStatement mergeInstitutionSt = c.prepareStatement(
				"merge into um_member_institution iname " +
						"using (select 1 from dual) d "+
						" on (iname.memidnum=? and iname.meminstidnum = ?) "+
						"when matched then "+
						" update set iname.institution= ?,modifiedby=?,modifydate=sysdate "+
						" when not matched then insert (iname.memidnum,iname.meminstidnum,iname.institution, " +
						" iname.createdby,iname.createdate) values(?,?,?,?,sysdate)");
		
		try {
			// Parameters 5 to 8 repeat 1 to 4 for the insert branch. Both branches must receive
			// the same values, or a new row would not match a later lookup with the same keys.
			mergeInstitutionSt.setInt(1, memidnum);
			mergeInstitutionSt.setInt(2, meminstidnum);
			mergeInstitutionSt.setString(3, institution);
			mergeInstitutionSt.setString(4,creator);
			mergeInstitutionSt.setInt(5, memidnum);
			mergeInstitutionSt.setInt(6, meminstidnum);
			mergeInstitutionSt.setString(7, institution);
			mergeInstitutionSt.setString(8,creator);
			mergeInstitutionSt.executeUpdate();
			mergeInstitutionSt.close();
		}	catch(SQLException s3) {
	
			System.out.println("Error mergeUM_Member_Institution memidnum "+memidnum+ "meminstidnum "+
				meminstidnum+"exception "+s3);
			mergeInstitutionSt.close();
			throw s3;
		}

		if(debug)System.out.println("*** Leaving mergeUM_Member_Institution ");


	}


	/**
	 * Keeps one history row per project membership, keyed only on projmemidnum. The role is
	 * upper-cased in both branches, so "member" is stored as "MEMBER". This row is shared with the
	 * date merge: whichever of the two runs first inserts it, and the other then updates it.
	 */
	public static void mergeUM_Projmem_History(Connection c,int projmemidnum, String projrole, String creator) throws SQLException {
		
		if(debug)System.out.println("*** Entering mergeUM_Projmem_History projrole ="+projrole+" for projmemidnum "+projmemidnum);

		PreparedStatement mergeProjHistSt = c.prepareStatement("merge into um_projmem_history hist "+
				"using (select 1 from dual) d "+
				" on (hist.projmemidnum =? ) "+
				"when matched then "+
				" update set hist.projrole = upper(?),modifiedby=?,modifydate=sysdate "+
				" when not matched then insert (hist.projmemidnum, hist.projrole, "+
				" hist.createdby,hist.createdate) values(?,upper(?),?,sysdate)");


		try {
			mergeProjHistSt.setInt(1,projmemidnum);
			mergeProjHistSt.setString(2, projrole);
			mergeProjHistSt.setString(3, creator);
			mergeProjHistSt.setInt(4, projmemidnum);
			mergeProjHistSt.setString(5, projrole);

			mergeProjHistSt.setString(6, creator);

			mergeProjHistSt.executeUpdate();
			mergeProjHistSt.close();
		}	catch(SQLException s4) {
			System.out.println("Exception from mergeUM_Projmem_History "+s4);
			mergeProjHistSt.close();
			throw s4;
		}

		if(debug)System.out.println("*** Leaving mergeUM_Projmem_History projmemidnum = "+projmemidnum);
	}

	/**
	 * Updates the same history row as the role merge. As there, SQL failures propagate to the
	 * caller.
	 */
	public static void mergeUM_ProjMem_History_Dates(Connection c,int projmemidnum, java.sql.Date dateJoined, java.sql.Date dateLeft, String creator) throws SQLException{

		if(debug)System.out.println("*** Entering mergeUM_ProjMem_History_Dates with "+projmemidnum);

		if(debug)System.out.println("Projmemidnum "+projmemidnum+" date Joined "+dateJoined+" date Left "+dateLeft);

		// Both date columns are overwritten on every match, so a caller changing only one date
		// must pass the other's current value. No try block surrounds this method, so an
		// SQLException goes straight to the caller.
		PreparedStatement updateDateJoined = c.prepareStatement(
				"merge into um_projmem_history dj using (select 1 from dual) d "+
						" on (dj.projmemidnum=?) "+
						"when matched then "+
						" update set dj.projstartdate=?,dj.projenddate=?,modifiedby=?,modifydate=sysdate " +
						" when not matched then insert (dj.projmemidnum,dj.projstartdate,dj.projenddate,dj.createdby,dj.createdate) "+
						" values(?,?,?,?,sysdate)");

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
		if(debug)System.out.println("*** Leaving mergeUM_ProjMem_History_Dates");
	}


	/**
	 * Upserts one username per member and description. A second call with the same memidnum and
	 * description replaces the username rather than adding a row. A different description adds a
	 * further username for the same member.
	 */
	public static void mergeUM_Member_UserName(Connection c, int memIdNum, String username, String description, String creator) throws SQLException {

		if(debug)System.out.println("*** Entering mergeUM_Member_UserName. Username="+username + " description="+description+" memidnum="+memIdNum);

		try (PreparedStatement updateUsername = c.prepareStatement(
						"merge into um_member_username uname " +
						"using (select 1 from dual) d "+
						" on (uname.memidnum=? and uname.description = ?) "+
						"when matched then "+
						" update set uname.username= ?,modifiedby=?,modifydate=sysdate "+
						" when not matched then insert (uname.memidnum,uname.username,uname.description, " +
						" uname.createdby,uname.createdate) values(?,?,?,?,sysdate)")) {
			updateUsername.setInt(1,memIdNum);
			updateUsername.setString(2, description);
			updateUsername.setString(3, username);
			updateUsername.setString(4, creator);
			updateUsername.setInt(5,memIdNum);
			updateUsername.setString(6,username);
			updateUsername.setString(7,description);
			updateUsername.setString(8,creator);
			updateUsername.executeUpdate();
			updateUsername.close();
		}	catch(Exception e5) {
			logger.log(Level.SEVERE,"mergeUM_Member_UserName failed for memIdNum "+ memIdNum +" Error: "+ e5.getMessage());
			throw e5;
		}
 
		if(debug)System.out.println("*** Leaving mergeUM_Member_UserName ");
	}

	/**
	 * Sets the active status on every project membership of any member who owns this username,
	 * under any description. A username shared by two members updates both members' memberships.
	 * An unknown username updates no rows and raises no error.
	 */
	public static void updateUM_Member_Status(Connection c, String username, String status) throws SQLException {

		if(debug)System.out.println("*** Entering updateUM_Member_Status "+username+" status = "+status);

		String queryString  = 
			"UPDATE um_project_members e " +
			"SET e.activestatus = ? " +
			"WHERE exists (" +
				"SELECT a.memidnum " +
				"FROM um_member_username a " +
				"WHERE a.username= ? AND e.memidnum = a.memidnum)";

		PreparedStatement memberStatusSt = c.prepareStatement(queryString);

		memberStatusSt.setString(1,status);
		memberStatusSt.setString(2, username);

		memberStatusSt.executeUpdate();
		memberStatusSt.close();
		
		if(debug)System.out.println("*** Leaving updateUM_Member_Status ");

	}


	/**
	 * Upserts one communication value per member and communication type. A repeated type replaces
	 * the stored value. The parameter order differs from the other merges: the value comes first
	 * and the member key last.
	 */
	public static void mergeUM_Member_Communications(Connection c,String communication,String type,String creator,int memidnum) throws SQLException {

		if(debug)System.out.println("*** Entering mergeUM_Member_Communications, args "+communication+", "+type+", "+memidnum);

		String mergeString = 	"merge into um_member_communications ucomm "+
		"using (select 1 from dual) d  "+
		"on (ucomm.memidnum=? and ucomm.communicationtype = ?) "+
		"when matched then  "+
		"update set ucomm.communication= ?,modifiedby=?,modifydate=sysdate  "+
		"when not matched then insert (ucomm.memidnum,ucomm.communication,ucomm.communicationtype, " +
		" ucomm.createdby,ucomm.createdate) values(?,?,?,?,sysdate)";

		PreparedStatement updateCommunicationSt = c.prepareStatement(mergeString);

		updateCommunicationSt.setInt(1, memidnum);
		updateCommunicationSt.setString(2,type);
		updateCommunicationSt.setString(3,communication);		
		updateCommunicationSt.setString(4,creator);
		updateCommunicationSt.setInt(5,memidnum);
		updateCommunicationSt.setString(6,communication);
		updateCommunicationSt.setString(7,type);
		updateCommunicationSt.setString(8,creator);
		updateCommunicationSt.executeUpdate();
		updateCommunicationSt.close();
		if(debug)System.out.println("*** Leaving mergeUM_Member_Communications");
	}



	/**
	 * An unknown memidnum updates nothing without error. SQL failures are printed, then thrown.
	 */
	public static void updateUM_Member(Connection c, 
			String firstName, String lastName, String creator, int memidnum) 
	throws SQLException {

		if(debug)System.out.println("*** Entering updateUM_Member "+firstName+" "+lastName);

		// Only the name columns and the modifier stamps change. The creation stamps set in
		// createUser are left as they were.
		String queryString  = 
			"UPDATE um_member set firstname = ?, lastname = ? , modifiedby = ?, modifydate=sysdate " +
			"where memidnum = ? ";
		try (PreparedStatement updateMemberSt = c.prepareStatement(queryString)) {
			updateMemberSt.setString(1,firstName);
			updateMemberSt.setString(2,lastName);
			updateMemberSt.setString(3,creator);
			updateMemberSt.setInt(4,memidnum);
			updateMemberSt.executeUpdate();
			updateMemberSt.close();
		} catch (SQLException e1) {
			System.out.println("update um_member set firstname "+firstName+" lastname "+lastName+
					" modifyDate = sysdate "+" modifiedBy "+creator+" memidnum "+memidnum);
			System.out.println("Exception e : "+e1);
			throw e1;
		}

		if(debug)System.out.println("*** Leaving updateUM_Member");
	}



	/**
	 * Resolves the category text to a metaid with a case-insensitive match, then upserts the
	 * membership's metadata row with the value upper-cased. The merge key is projmemidnum alone,
	 * so each membership holds one metadata row. Example: storing category "Role" and then "Group"
	 * leaves only the second metaid and its value.
	 */
	public static void updateUM_ProjMem_Metadata(Connection c,
			String memberCategory,String membervalue,int projmemidnum, String creator) 
				throws SQLException {

		if(debug)System.out.println("*** Entering updateUM_ProjMem_Metadata memberValue = "+membervalue+ 
				" memberCat = "+memberCategory+" projmemidnum = "+projmemidnum);
		// Stays -1 when the lookup throws, which is what the check before the merge tests.
		int foundMetaId = -1;
		try (PreparedStatement metaIdSt = c.prepareStatement("select metaid from um_metadata where lower(data) = lower(?)")) {
	
			metaIdSt.setString(1,memberCategory);	
			ResultSet metaIdResult = metaIdSt.executeQuery();
			// The boolean from next() is ignored. The no-row case surfaces as the SQLException
			// from getInt, and the statement is closed on the way out.
			metaIdResult.next();	
			foundMetaId = metaIdResult.getInt(1);
			System.out.println("metaid = "+foundMetaId);

			metaIdResult.close();
			metaIdSt.close();
		} catch (SQLException e2) {
			// The lookup failure is logged but not rethrown. The method then returns normally
			// without writing, so a caller cannot tell an unknown category from success.
			logger.log(Level.SEVERE, "updateUM_ProjMem_Metadata failed to get metaId for "+projmemidnum+ " Error: "+ e2.getMessage());
			if(debug)System.out.println("update um_projmem_metadata failed to get metaId for "+projmemidnum);
		} 
		// skip the merge when no metaid was found
		if (foundMetaId > -1) {
			try (
				PreparedStatement updateMetadata = c.prepareStatement("MERGE into UM_PROJMEM_METADATA pdata using (select 1 from dual) d "+
				"on (pdata.projmemidnum = ? ) when matched then update set metaid = ?, value = upper(?), modifydate = sysdate, "+
				"modifiedby = ? when not matched then insert (projmemidnum, metaid, value, createdate, createdby) values(?,?,"+
				"upper(?),sysdate,?)")) {

				// Parameters 5 to 8 repeat the key, metaid, value and creator for the insert
				// branch. Both branches write the same upper-cased value.
				updateMetadata.setInt(1, projmemidnum);
				updateMetadata.setInt(2,foundMetaId);
				updateMetadata.setString(3, membervalue);
				updateMetadata.setString(4, creator);
				updateMetadata.setInt(5,projmemidnum);
				updateMetadata.setInt(6,foundMetaId);
				updateMetadata.setString(7, membervalue);
				updateMetadata.setString(8, creator);
				updateMetadata.executeUpdate();
				updateMetadata.close();
			} catch (SQLException e3) {
				logger.log(Level.SEVERE, "updateUM_ProjMem_Metadata failed to update projmemidnum "+projmemidnum+ " Error: "+ e3.getMessage());
				if(debug)System.out.println("update um_projmem_metadata failed to update projmemidnum "+projmemidnum);
				throw e3;
			} 
		}
		if(debug)System.out.println("*** Leaving updateUM_ProjMem_Metadata ");

	}
}
