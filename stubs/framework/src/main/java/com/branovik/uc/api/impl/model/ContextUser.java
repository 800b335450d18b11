// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.uc.api.impl.model;

import com.branovik.uc.api.model.IUser;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * User taken from the request context headers.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ContextUser implements IUser {

    private String userId;
    private String account;
    private String fullname;
    private boolean admin;
}
