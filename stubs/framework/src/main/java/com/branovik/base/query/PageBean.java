// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.query;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Page request: page number (from 1) and page size; a size of {@link #WITHOUT_PAGE} (or below 1) means all rows.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class PageBean {

    public static final int WITHOUT_PAGE = -1;

    private int page = 1;
    private int pageSize = 10;
}
