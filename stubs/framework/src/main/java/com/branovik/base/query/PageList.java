// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.query;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of rows with the total row count.
 *
 * @param <T> row type
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class PageList<T> {

    private List<T> rows = new ArrayList<>();
    private long total;
    private int page;
    private int pageSize;

    public PageList(IPage<T> result) {
        this.rows = result.getRecords() == null ? new ArrayList<>() : result.getRecords();
        this.page = (int) result.getCurrent();
        this.pageSize = (int) result.getSize();
        // An unpaged query runs no count.
        this.total = result.getSize() < 0 ? this.rows.size() : result.getTotal();
    }
}
