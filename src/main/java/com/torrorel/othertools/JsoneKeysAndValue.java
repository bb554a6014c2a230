/*
 * Holds up to four string values, the first exposed as UserID and the rest as key2 to key4, each
 * with its own getter and setter.
 */
package com.torrorel.othertools;

public  class JsoneKeysAndValue {
    /**
     * The one- and two-argument constructors fill the missing values with "", so no field starts
     * null unless a null is passed in.
     */
    public JsoneKeysAndValue (String key1){this(key1, "","","");}
    public JsoneKeysAndValue(String key1, String key2){
        this(key1, key2,"","");
    }
    public JsoneKeysAndValue (String key1, String key2,String key3,String key4){
        UserID=key1;
        this.key2=key2;
        this.key3=key3;
        this.key4=key4;
    }
    private String UserID;
    private String key2;
    private String key3;
    private String key4;
    public String getUserID() {
        return UserID;
    }
    public void setUserID(String UserID) {
        this.UserID = UserID;
    }
    public void setKey2(String key2) {
        this.key2 = key2;
    }
    public String getKey2() {
        return key2;
    }
    public void setKey3(String key3) {
        this.key3 = key3;
    }
    public String getKey3() {
        return key3;
    }
    public void setKey4(String key4) {this.key4 = key4;}
    public String getKey4() {
        return key4;
    }

}
