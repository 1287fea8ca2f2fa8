/*
 * Read-only view of a user's name parts, full name, email and id.
 */
package org.caltavel.groupmanager;

public interface UserInfo
{
    public String getFirstName();
    public String getLastName();
    public String getFullName();
    public String getEmail();
    public String getSlacId();
}
