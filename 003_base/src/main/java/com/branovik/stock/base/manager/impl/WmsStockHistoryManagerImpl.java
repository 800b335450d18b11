/*
 * Runs paged and unpaged WmsStockHistory queries, optionally widening them with extra filter
 * fields. When the filter params hold containsSubWhcenterData set to true, query and queryNoPage
 * add fields through ProjectQueryFilterUtil and run the inherited query while a WhcenterIdHandler
 * ignore handle is open. Otherwise they fall through to the inherited query unchanged.
 * partnerQuery, getDetail and createOrUpdate delegate straight to the base manager.
 */
package com.branovik.stock.base.manager.impl;

import com.branovik.base.handler.WhcenterIdHandler;
import com.branovik.base.handler.WhcenterIdIgnoreResult;
import com.branovik.base.manager.impl.ProjectBaseManagerImpl;
import com.branovik.base.query.PageList;
import com.branovik.base.query.QueryFilter;
import com.branovik.base.util.wms.ProjectQueryFilterUtil;
import com.branovik.stock.base.dao.WmsStockHistoryDao;
import com.branovik.stock.base.manager.WmsStockHistoryManager;
import com.branovik.stock.base.model.WmsStockHistory;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * WmsStockHistoryManager接口实现
 *
 */
@Service
public class WmsStockHistoryManagerImpl extends ProjectBaseManagerImpl<WmsStockHistoryDao, WmsStockHistory>
        implements WmsStockHistoryManager {

    @Override
    public PageList<WmsStockHistory> query(QueryFilter<WmsStockHistory> queryFilter) {
        Map<String, Object> params = queryFilter.getParams();
        // The flag must be present and Boolean true; a missing key or false takes the plain
        // inherited path at the end of the method.
        if (params.containsKey("containsSubWhcenterData") && (Boolean) params.get("containsSubWhcenterData")) {
            ProjectQueryFilterUtil.addWhcenterIdQueryField(queryFilter);
            try {
                ProjectQueryFilterUtil.addSupportCompartmentProjectIdQueryField(queryFilter);
            } catch (Exception e) {
                // addSupportCompartmentProjectIdQueryField can throw a checked exception, and
                // query declares none, so it is wrapped in RuntimeException.
                throw new RuntimeException(e);
            }
            // The filter fields are added before the handle is opened. Try-with-resources closes
            // the handle once super.query returns or throws, so whatever setThreadLocalIgnore sets
            // is limited to this one call.
            try (WhcenterIdIgnoreResult whcenterIdInfo = WhcenterIdHandler.setThreadLocalIgnore();) {
                return super.query(queryFilter);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return super.query(queryFilter);
    }

    /**
     * Same branching as query, but returns the full list without paging.
     */
    @Override
    public List<WmsStockHistory> queryNoPage(QueryFilter<WmsStockHistory> queryFilter) {
        Map<String, Object> params = queryFilter.getParams();
        if (params.containsKey("containsSubWhcenterData") && (Boolean) params.get("containsSubWhcenterData")) {
            ProjectQueryFilterUtil.addWhcenterIdQueryField(queryFilter);
            try {
                ProjectQueryFilterUtil.addSupportCompartmentProjectIdQueryField(queryFilter);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            try (WhcenterIdIgnoreResult whcenterIdInfo = WhcenterIdHandler.setThreadLocalIgnore();) {
                return super.queryNoPage(queryFilter);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return super.queryNoPage(queryFilter);
    }

    /**
     * Calls the inherited query directly, so the containsSubWhcenterData widening in query never
     * applies here.
     */
    @Override
    public PageList<WmsStockHistory> partnerQuery(QueryFilter<WmsStockHistory> queryFilter) {
        return super.query(queryFilter);
    }

    @Override
    public WmsStockHistory getDetail(String id) {
        return get(id);
    }

    @Override
    @Transactional
    public void createOrUpdate(WmsStockHistory wmsStockHistory) {
        this.saveOrUpdate(wmsStockHistory);
    }

}
