/*
 * Exposes the account fields name, school and gender, which StringRecord provides.
 */
package tests.aafaq.com.aaafaqtests.profile.model;

public interface User {
    String getName();
    String getSchool();
    String getGender();
}
