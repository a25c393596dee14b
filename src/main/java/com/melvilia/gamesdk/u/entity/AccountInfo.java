/*
 * Public-field record of a saved account; LUA prefills its inputs from one.
 */
package com.melvilia.gamesdk.u.entity;

public class AccountInfo {
    public String accountName;
    public String password;
    public String phone;
    public String loginTime;
    public String gameName;
}
