/*
 * Query criteria for stock lookups: paging values plus optional collections of container codes and
 * of warehouse-center, project and region ids.
 */
package com.branovik.stock.base.vo;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.util.Collection;

/**
 * Chained accessors make each setter return this, e.g. new
 * QueryStocksVO().setPage(2).setRegionIds(ids).
 */
@Data
@NoArgsConstructor
@Accessors(chain = true)
public class QueryStocksVO implements Serializable {

    private int page = 1;
    private int pageSize = -1;

    /**
     * 容器编号集合
     */
    private Collection<String> containerCodes;

    /**
     * 仓库中心id集合
     */
    private Collection<String> whcenterIds;

    /**
     * 项目id集合
     */
    private Collection<String> projectIds;

    /**
     * 区域id集合
     */
    private Collection<String> regionIds;
}
