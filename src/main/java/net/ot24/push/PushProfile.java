/*
 * Holds the push settings as five strings (host, user, password, token, topic), each starting
 * empty, and moves them to and from the default SharedPreferences under fixed keys. restore
 * overwrites every field and uses an empty string for any key not stored. save writes all five
 * fields in one synchronous commit. The state machine reads host and token to create the client,
 * user and password to connect, and getSubscribes for the topic list.
 */
package net.ot24.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.Serializable;

import net.ot24.et.utils.Strings;

public final class PushProfile implements Serializable {
    private static final long serialVersionUID = 2915620457049460947L;

    static final String INTENT_HOST_KEY = "_push_host";
    static final String INTENT_USER_KEY = "_push_user";
    static final String INTENT_PWD_KEY = "_push_pwd";
    static final String INTENT_TOKEN_KEY = "_push_token";
    static final String INTENT_TOPIC_KEY = "_push_topic";
    

    String host = "";
    String user = "";
    String pwd = "";
    String token = "";
    String topic = "";

    public void restore(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        host =  prefs.getString(INTENT_HOST_KEY, "");
        user =  prefs.getString(INTENT_USER_KEY, "");
        pwd =  prefs.getString(INTENT_PWD_KEY, "");
        token =  prefs.getString(INTENT_TOKEN_KEY, "");
        topic =  prefs.getString(INTENT_TOPIC_KEY, "");

    }

    public void save(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(INTENT_HOST_KEY, host);
        edit.putString(INTENT_USER_KEY, user);
        edit.putString(INTENT_PWD_KEY, pwd);
        edit.putString(INTENT_TOKEN_KEY, token);
        edit.putString(INTENT_TOPIC_KEY, topic);
        edit.commit();
    }

    /**
     * An overload taking PushProfile, so it is chosen only when the argument's static type is
     * PushProfile. All five fields must match under Strings.notEquals.
     */
    public boolean equals(PushProfile obj)
    {
        return !Strings.notEquals(host, obj.host) 
            && !Strings.notEquals(user, obj.user) 
            && !Strings.notEquals(pwd, obj.pwd) 
            && !Strings.notEquals(token, obj.token) 
            && !Strings.notEquals(topic, obj.topic) ;
    }

        
    public void setHost(String host)
    {
        this.host = host;
    }

    public String getHost()
    {
        return host;
    }

    public void setUser(String user)
    {
        this.user = user;
    }

    public String getUser()
    {
        return user;
    }

    public void setPwd(String pwd)
    {
        this.pwd = pwd;
    }

    public String getPwd()
    {
        return pwd;
    }

    public void setToken(String token)
    {
        this.token = token;
    }

    public String getToken()
    {
        return token;
    }

    public void setTopic(String topic)
    {
        this.topic = topic;
    }

    public String getTopic()
    {
        return topic;
    }


    /**
     * Returns two topics in a fixed order, the token-derived one first: token abc and topic news
     * give {"/abc", "news"}.
     */
    public String[] getSubscribes()
    {
        return new String[]{"/"+token, topic};
    }

}
