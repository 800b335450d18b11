// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.query;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.ArrayList;
import java.util.List;

/**
 * Columns to select (properties or columns); when {@code columns} is empty, all but {@code excludeColumns}.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class SelectColumn {

    private List<String> columns = new ArrayList<>();
    private List<String> excludeColumns = new ArrayList<>();
}
