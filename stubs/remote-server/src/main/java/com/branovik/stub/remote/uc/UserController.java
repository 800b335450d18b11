// Stand-in for the outside user centre (wms-uc-server): a small working replacement, not the real server.
package com.branovik.stub.remote.uc;

import com.branovik.stub.remote.support.Db;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Users and their projects. Paths as in the framework replacement's UCFeignService.
 */
@RestController
@RequestMapping("/${openApi.prefix:openApi}/uc/user/v1")
public class UserController {

    private final Db db;

    public UserController(Db db) {
        this.db = db;
    }

    /** Bare user object by account (by id when the account is blank); empty body when there is none. */
    @GetMapping("/getUser")
    public Map<String, Object> getUser(@RequestParam(value = "account", required = false) String account,
                                       @RequestParam(value = "userId", required = false) String userId) {
        String select = "SELECT ID_, ACCOUNT_, FULLNAME_, WHCENTER_ID_, IS_ADMIN_ FROM UC_USER ";
        if (!Db.blank(account)) {
            return db.one(select + "WHERE ACCOUNT_ = :account", Map.of("account", account));
        }
        return Db.blank(userId) ? null : db.one(select + "WHERE ID_ = :id", Map.of("id", userId));
    }

    /** Bare list of the ids of the user's projects. */
    @GetMapping("/getProjectIds")
    public List<String> getProjectIds(@RequestParam(value = "userId", required = false) String userId) {
        return Db.blank(userId) ? new ArrayList<>()
                : db.strings("SELECT PROJECT_ID_ FROM UC_USER_PROJECT WHERE USER_ID_ = :id ORDER BY PROJECT_ID_", Map.of("id", userId));
    }
}
