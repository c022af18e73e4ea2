/*
 * Keeps the logged-in user in the private "Aafaq" SharedPreferences file. saveUser writes each
 * StringRecord field under a fixed key, loadUser rebuilds a record from the same keys, and
 * clearSession erases the file's contents. Each instance opens its own editor in the constructor,
 * and every write commits synchronously. A stored "id" marks that a session exists.
 */
package tests.aafaq.com.aaafaqtests.util;

import android.content.Context;
import android.content.SharedPreferences;

import tests.aafaq.com.aaafaqtests.profile.model.StringRecord;

public class SessionStore {
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context context;
    private static final String PREF_NAME = "Aafaq";
    int counter = 0;
    public SessionStore(Context context){
        this.context = context;
        pref = context.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
        editor = pref.edit();
    }
    /**
     * clear removes every key in this preference file, not only the user keys.
     */
    public void clearSession(){
        editor.clear();
        editor.commit();
    }
    // saves a user in the session
    public void saveUser(StringRecord user){
        // These keys must stay in step with loadUser: "class" holds className and "mobile_number"
        // holds mobileNumber.
        editor.putString("id",user.getId());
        editor.putString("name",user.getName());
        editor.putString("mobile_number",user.getMobileNumber());
        editor.putString("email",user.getEmail());
        editor.putString("password",user.getPassword());
        editor.putString("school",user.getSchool());
        editor.putString("year",user.getYear());
        editor.putString("class",user.getClassName());
        editor.putString("gender",user.getGender());
        // commit blocks until the values are written, so code that reads right after this call
        // sees them.
        editor.commit();
    }
    // loads the user from the session
    public StringRecord loadUser(){
        // Only the presence of "id" decides whether a record is returned. The other fields may
        // still be null in that record, and with no id the caller gets null.
        if(pref.getString("id",null) != null){
            String id = pref.getString("id",null);
            String name = pref.getString("name",null);
            String email = pref.getString("email",null);
            String password = pref.getString("password",null);
            String school = pref.getString("school",null);
            String className = pref.getString("class",null);
            String year = pref.getString("year",null);
            StringRecord user = new StringRecord();
            user.setId(id);
            user.setName(name);
            user.setMobileNumber(pref.getString("mobile_number",null));
            user.setEmail(email);
            user.setPassword(password);
            user.setSchool(school);
            user.setClassName(className);
            user.setYear(year);
            user.setGender(pref.getString("gender",null));
            return user;
        }else{
            return null;
        }
    }
}
