/*
 * Registers InboundHandler's processing a second time under the INBOUND_BATCH operation type.
 */
package com.branovik.stock.base.handler.impl;

import com.branovik.stock.api.enums.StockOperateType;

import org.springframework.stereotype.Component;

/**
 * 批量入库处理器：每个条目按 INBOUND 的规则入库（同 {@link InboundHandler}）。
 */
@Component
public class InboundBatchHandler extends InboundHandler {

    @Override
    public String getOperateType() {
        // Only this key differs; every other behaviour is inherited unchanged.
        return StockOperateType.INBOUND_BATCH.name();
    }
}
