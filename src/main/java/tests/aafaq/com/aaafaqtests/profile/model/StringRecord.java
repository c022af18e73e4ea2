/*
 * Every field is a string, id and year included, so callers parse them when they need numbers, as
 * MainActivity does with the year. SessionStore saves and loads this record, and the tests fill
 * one from the backend's registration reply. Through name, school and gender it serves as a User.
 */
package tests.aafaq.com.aaafaqtests.profile.model;

// the session's user
public class StringRecord implements User {
    private String id, name, mobileNumber, email, password, school, className, year, gender;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    @Override
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getMobileNumber() { return mobileNumber; }
    public void setMobileNumber(String mobileNumber) { this.mobileNumber = mobileNumber; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    @Override
    public String getSchool() { return school; }
    public void setSchool(String school) { this.school = school; }
    public String getClassName() { return className; }
    public void setClassName(String className) { this.className = className; }
    public String getYear() { return year; }
    public void setYear(String year) { this.year = year; }
    @Override
    public String getGender() { return gender; }
    public void setGender(String gender) { this.gender = gender; }
}
