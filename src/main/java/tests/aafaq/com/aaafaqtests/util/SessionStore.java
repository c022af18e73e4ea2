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
        pref = context.getSharedPreferences(PREF_NAME,0);
        editor = pref.edit();
    }
    public void clearSession(){
        editor.clear();
        editor.commit();
    }
    // saves a user in the session
    public void saveUser(StringRecord user){
        editor.putString("id",user.getFirst());
        editor.putString("name",user.getSecond());
        editor.putString("mobile_number",user.getThird());
        editor.putString("email",user.getFourth());
        editor.putString("password",user.getFifth());
        editor.putString("school",user.getSixth());
        editor.putString("year",user.getEighth());
        editor.putString("class",user.getSeventh());
        editor.putString("gender",user.getNinth());
        editor.commit();
    }
    // loads the user from the session
    public StringRecord loadUser(){
        if(pref.getString("id",null) != null){
            String id = pref.getString("id",null);
            String name = pref.getString("name",null);
            String email = pref.getString("email",null);
            String password = pref.getString("password",null);
            String school = pref.getString("school",null);
            String className = pref.getString("class",null);
            String year = pref.getString("year",null);
            StringRecord user = new StringRecord();
            user.setFirst(id);
            user.setSecond(name);
            user.setThird(pref.getString("mobile_number",null));
            user.setFourth(email);
            user.setFifth(password);
            user.setSixth(school);
            user.setSeventh(className);
            user.setEighth(year);
            user.setNinth(pref.getString("gender",null));
            return user;
        }else{
            return null;
        }
    }
}
