/*
 * Holds paging values and optional filter code sets for a stock query by container, warehouse
 * center, project and administrative region.
 */
package com.branovik.stock.base.controller.openController.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.util.Collection;

/**
 * 库存查询条件
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
@Accessors(chain = true)
public class QueryStocksOpenDto implements Serializable {

	/**
	 * page defaults to 1 and pageSize to -1; as primitives they are never null, while each filter
	 * collection stays null until set.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 当前页码
	 */
	private int page = 1;

	/**
	 * 每页条数
	 */
	private int pageSize = -1;

	/**
	 * 容器
	 */
	private Collection<String> containerCodes;

	/**
	 * 仓库中心
	 */
	private Collection<String> whcenterIds;

	/**
	 * 项目
	 */
	private Collection<String> projectIds;

	/**
	 * 行政区域
	 */
	private Collection<String> regionIds;

}
