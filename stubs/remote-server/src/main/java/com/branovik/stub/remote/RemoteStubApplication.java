// Stand-in for the outside services (store, in, out, inner, device/WCS, user centre): a small working replacement, not the real servers.
package com.branovik.stub.remote;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * One web application on one port that serves every path the stock service's Feign clients call.
 * State lives in its own tables of the shared database (see db/remote-schema.sql, db/remote-seed.sql).
 */
@SpringBootApplication
public class RemoteStubApplication {

    public static void main(String[] args) {
        SpringApplication.run(RemoteStubApplication.class, args);
    }
}
