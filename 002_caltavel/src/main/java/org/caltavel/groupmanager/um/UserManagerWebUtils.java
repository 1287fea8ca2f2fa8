/*
 * Wraps UserManagerUtils operations for JSP use. Each method opens a connection from
 * ConnectionManager by connect string, delegates, rethrows any failure as JspException and closes
 * the connection in finally.
 */
package org.caltavel.groupmanager.um;

import java.sql.Connection;
import java.sql.SQLException;

import javax.servlet.jsp.JspException;

import org.caltavel.web.base.db.ConnectionManager;

public class UserManagerWebUtils {

    public static User createUser(String cStr, String firstName, String lastName, String userName) throws JspException, SQLException {
        Connection c = ConnectionManager.getConnection(cStr);
        User u = null;
        try {
            // On success, this returns whatever UserManagerUtils.createUser gives. On any
            // exception, the null initial value is never returned.
            u = UserManagerUtils.createUser(c, firstName, lastName, userName);
        } catch (Exception e) {
            throw new JspException(e);
        } finally {
            // A SQLException from close propagates, and if raised while a JspException is pending,
            // it replaces that exception.
            c.close();
        }
        return u;
    }


    public static void addUserToProject(String cStr, User user, String project, String creator) throws JspException, SQLException {
        Connection c = ConnectionManager.getConnection(cStr);
        try {
            UserManagerUtils.addUserToProject(c, user, project, creator);
        } catch (Exception e) {
            throw new JspException(e);
        } finally {
            c.close();
        }
        return;
    }

    /**
     * Also declares Exception, so callers must handle the general checked type.
     */
    public static void addUserToInstitution(String cStr, User user, String institution, String creator) throws JspException, SQLException, Exception {
        Connection c = ConnectionManager.getConnection(cStr);
        try {
            UserManagerUtils.addUserToInstitution(c, user, institution, creator);
        } catch (Exception e) {
            throw new JspException(e);
        } finally {
            c.close();
        }
        return;
    }

    /**
     * Makes no UserManagerUtils call. It prints the user's member id, the connect string and the
     * project, then closes the connection.
     */
    public static void updateUser(String cStr, String project, User user) throws JspException, SQLException {
        Connection c = ConnectionManager.getConnection(cStr);

        System.out.println("User memid " + user.getMemIdNum() + " database connect string " + cStr + " project " + project);
        c.close();
    }	
}
