/*
 * Holds a user's general profile: ids, names, title, project, institution, country and who created
 * or last changed it, but no group data. The constructor sets the member id, names, creator and
 * creation date; the id, creator and creation date have no setters, so they stay fixed afterwards.
 * Every other field starts at null or 0 and is filled through plain setters that accept any value
 * without checks.
 */
package org.caltavel.groupmanager.um;

import java.util.Date;

/**
 * General information of a user, not including groups.
 */
public class User {
    /**
     * Only assigned in the constructor, so it identifies the user for the whole life of the
     * object.
     */
    private int memIdNum;
    private int projectIdNum;
    private int memInstIdNum;
    private int metaid;
    private String firstName;
    private String lastName;
    private String title;
    private String createdBy;
    private String modifiedBy;
    private String middleName;
    private String project;
    private String institution;
    private String country;
    /**
     * Both dates are kept as the references passed in, so later changes to the caller's Date
     * objects show through here.
     */
    private Date createDate;
    private Date modifiedDate;
    
    /**
     * Takes only the identity and creation fields; callers add project, institution, country and
     * modification details afterwards through the setters.
     */
    public User (int memIdNum, String firstName, String lastName, String createdBy, Date createDate) {
        
        this.memIdNum = memIdNum;
        this.firstName = firstName;
        this.lastName = lastName;
        this.createdBy = createdBy;
        this.createDate = createDate;
    }
    
    public String getInstitution() {
    return institution;
    }
    
    public void setInstitution(String institution) {
        
        this.institution = institution;
    }
    
    public void setCountry(String country) {
        
        this.country = country;
    }
    
    public String getCountry() {
    
        return country;
    }
    
    /**
     * The institution id and institution name are stored separately and nothing links them, so
     * callers must set both consistently.
     */
    public void setMemInstIdNum(int memInstIdNum) {
        
        this.memInstIdNum = memInstIdNum;
    }
    
    public int getMemInstIdNum () {
        
        return memInstIdNum;
    }
    
    public Date getCreateDate () {
    
        return createDate;
    }
      
    public String getCreatedBy() {
    
        return createdBy;
    }
       
    public void setFirstName (String firstName){
       
        this.firstName = firstName;
     }
    
    public String getFirstName() {
    
       return firstName;
    }
    
    public void setProject (String project){
        
        this.project = project;
    }
    
    public  String getProject(){
    
         return project;
    }
    
    /**
     * Like the institution pair, the project id and project name are set independently of each
     * other.
     */
    public void setProjectIdNum (int projectIdNum){
        
        this.projectIdNum = projectIdNum;
    }
    
    public int getProjectIdNum(){
        
        return projectIdNum;
    }
    
    public void setLastName (String lastName){
        
        this.lastName = lastName;
    }
    
    public String getLastName() {
    
      return lastName;
    }
    
    public int getMemIdNum (){
    
       return memIdNum;
    }
    
    public int getMetaid(){
                
        return metaid;
    }
    
    public void setMiddleName (String middleName){
        
        this.middleName = middleName;
    }
    
    public String getMiddleName(){
        
        return middleName;
    }
        
    public void setModifiedBy (){
        
        this.modifiedBy = modifiedBy;
    }
    
    public String getModifiedBy(){      
        
        return modifiedBy;
    }
    
    public Date getModifiedDate(){
    
        return modifiedDate;
    }
        
    public String getTitle (){
        
        return title;
    }
    
    /**
     * Sets who made the last change; the change date is a separate field and must be set with
     * setModifiedDate.
     */
    public void setModifiedBy(String modifiedBy){
    
        this.modifiedBy = modifiedBy;
    }
    
    public void setModifiedDate(Date date) {
    
        this.modifiedDate = date;
    }   
    public void setTitle (String title){
    
        this.title = title;
    }
}
