/*
 * Hands a list of stock records to WmsStockGhostManager.ghostification with a reason, logging the
 * reason and count first.
 */
package com.branovik.stock.base.service;

import com.branovik.stock.base.manager.WmsStockGhostManager;
import com.branovik.stock.base.model.WmsStock;

import jakarta.annotation.Resource;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 库存归档留痕服务：将库存档案交由 {@link WmsStockGhostManager} 写入留痕记录。
 */
@Service
public class StockGhostArchiveService {

    private static final Logger log = LoggerFactory.getLogger(StockGhostArchiveService.class);

    @Resource
    private WmsStockGhostManager wmsStockGhostManager;

    /**
     * 归档留痕；列表为空时直接返回。
     *
     * @param stocks 待归档的库存档案列表
     * @param reason 归档原因，为空时使用 STOCK_DRAIN
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void archive(List<WmsStock> stocks, String reason) {
        // Null or empty input returns before logging or writing anything.
        if (stocks == null || stocks.isEmpty()) {
            return;
        }
        // A null, empty or whitespace-only reason becomes STOCK_DRAIN, so the manager always
        // receives a non-blank reason.
        String archiveReason = (reason == null || reason.isBlank()) ? "STOCK_DRAIN" : reason;
        log.info("库存归档留痕 reason={}, count={}", archiveReason, stocks.size());
        // Runs inside the caller's transaction when one exists (REQUIRED), and rollbackFor =
        // Exception makes checked exceptions roll it back too.
        wmsStockGhostManager.ghostification(stocks, archiveReason);
    }

}
