// Stand-in for the outside services: lets tests put the stand-in's tables back to the seed rows; not part of the real servers.
package com.branovik.stub.remote.support;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * POST /stub/reseed empties every stand-in table and inserts the seed rows again.
 */
@RestController
public class ReseedController {

    private final DbInitializer initializer;

    public ReseedController(DbInitializer initializer) {
        this.initializer = initializer;
    }

    @PostMapping("/stub/reseed")
    public Result reseed() {
        initializer.seed(true);
        return Result.ok("reseeded");
    }
}
