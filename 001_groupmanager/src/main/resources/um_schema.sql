-- User-manager tables and sequences that UserManagerUtils (both versions) writes.
-- Plain SQL that Oracle and HSQLDB (with sql.syntax_ora=true) both accept; statements end with ';'.
CREATE SEQUENCE UMMEMIDNUM_seq START WITH 1;
CREATE SEQUENCE UMprojmemidnum_seq START WITH 1;
CREATE SEQUENCE ummemberinst_seq START WITH 1;
CREATE TABLE um_member (memidnum INTEGER PRIMARY KEY, firstname VARCHAR(100), lastname VARCHAR(100),
  createdate DATE, createdby VARCHAR(100), modifydate DATE, modifiedby VARCHAR(100));
CREATE TABLE um_project_members (projmemidnum INTEGER PRIMARY KEY, memidnum INTEGER, project VARCHAR(100),
  activestatus VARCHAR(10), createdate DATE, createdby VARCHAR(100));
CREATE TABLE um_institutions (institution VARCHAR(200), country VARCHAR(100));
CREATE TABLE um_project_institutions (projinstidnum INTEGER, institution VARCHAR(200), project VARCHAR(100));
CREATE TABLE um_member_institution (memidnum INTEGER, meminstidnum INTEGER, institution VARCHAR(200),
  current_inst VARCHAR(1), createdate DATE, createdby VARCHAR(100), modifydate DATE, modifiedby VARCHAR(100));
CREATE TABLE um_projmem_history (projmemidnum INTEGER, projrole VARCHAR(100), projstartdate DATE, projenddate DATE,
  createdate DATE, createdby VARCHAR(100), modifydate DATE, modifiedby VARCHAR(100));
CREATE TABLE um_member_username (memidnum INTEGER, username VARCHAR(100), description VARCHAR(100),
  createdate DATE, createdby VARCHAR(100), modifydate DATE, modifiedby VARCHAR(100));
CREATE TABLE um_member_communications (memidnum INTEGER, communication VARCHAR(200), communicationtype VARCHAR(100),
  createdate DATE, createdby VARCHAR(100), modifydate DATE, modifiedby VARCHAR(100));
CREATE TABLE um_projmem_communications (projmemidnum INTEGER, communication VARCHAR(200), communicationtype VARCHAR(100),
  createdate DATE, createdby VARCHAR(100), modifydate DATE, modifiedby VARCHAR(100));
CREATE TABLE um_metadata (metaid INTEGER PRIMARY KEY, data VARCHAR(100));
CREATE TABLE um_projmem_metadata (projmemidnum INTEGER, metaid INTEGER, value VARCHAR(200),
  createdate DATE, createdby VARCHAR(100), modifydate DATE, modifiedby VARCHAR(100));
