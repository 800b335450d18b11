// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.query;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Sort order of a {@link QueryFilter}: property (or column) and direction "ASC" / "DESC".
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class FieldSort {

    private String property;
    private String direction = "ASC";
}
