// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.uc.api.model;

/**
 * The logged-in user.
 */
public interface IUser {

    String getUserId();

    String getAccount();

    String getFullname();

    boolean isAdmin();
}
