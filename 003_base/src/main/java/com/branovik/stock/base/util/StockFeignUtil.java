/*
 * Wraps a set of remote Feign clients for projects, warehouses, partners, cargo locations,
 * containers, goods, the WCS and the user center behind one Spring component. Most methods forward
 * their arguments to a single client and unwrap the CommonResult value without looking at its
 * state; getDisabledContainerCodes is the one that checks it. Several methods return an empty
 * list, an empty map or 0 for an empty input without making a remote call. Where a warehouse id is
 * blank, they fall back to the current warehouse from WmsContext. The injected clients are the
 * only shared state, and the methods need no particular call order.
 */
package com.branovik.stock.base.util;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.lang.Assert;
import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.StrUtil;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.collect.Lists;
import com.branovik.base.context.WmsContext;
import com.branovik.base.enums.store.CargoLocationsStatus;
import com.branovik.base.enums.store.GoodsTypeDict;
import com.branovik.base.enums.store.IoTypeStrategyEnum;
import com.branovik.base.feign.UCFeignService;
import com.branovik.base.i18n.I18nUtil;
import com.branovik.base.model.CommonResult;
import com.branovik.base.query.PageBean;
import com.branovik.base.query.QueryField;
import com.branovik.base.query.QueryFilter;
import com.branovik.base.query.QueryOP;
import com.branovik.base.query.SelectColumn;
import com.branovik.base.util.BeanUtils;
import com.branovik.base.util.JsonUtil;
import com.branovik.stock.base.dto.ContainersLocationUpdateOpenDto;
import com.branovik.stock.base.dto.ContainersStatusOpenDto;
import com.branovik.stock.base.dto.UpdateCargoLocationStatueOpenDto;
import com.branovik.stock.base.dto.WmsCargoLocationsOpenDto;
import com.branovik.stock.base.dto.WmsContainersOpenDto;
import com.branovik.stock.base.dto.WmsGoodsOpenDto;
import com.branovik.stock.base.dto.WmsPartnerDto;
import com.branovik.stock.base.dto.WmsProjectCargoLocationsOpenDto;
import com.branovik.stock.base.dto.WmsProjectDto;
import com.branovik.stock.base.dto.WmsProjectOwnerOpenDto;
import com.branovik.stock.base.dto.WmsWhcenterDto;
import com.branovik.stock.base.feignclient.PartnerFeignClient;
import com.branovik.stock.base.feignclient.ProjectCargoLocationFeignClient;
import com.branovik.stock.base.feignclient.ProjectFeignClient;
import com.branovik.stock.base.feignclient.ProjectIoStrategyFeignClient;
import com.branovik.stock.base.feignclient.ProjectOwnerFeignClient;
import com.branovik.stock.base.feignclient.WcsFeignClient;
import com.branovik.stock.base.feignclient.WhcenterFeignClient;
import com.branovik.stock.base.feignclient.WmsCargoLocationsFeignClient;
import com.branovik.stock.base.feignclient.WmsContainersFeignClient;
import com.branovik.stock.base.feignclient.WmsGoodsFeignClient;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Component;

@Component
public class StockFeignUtil {


    /**
     * Supplies the current warehouse id when a caller passes a blank one. Callers pass false,
     * except getWhcenterManagerId, which passes true.
     */
    @Resource
    private WmsContext wmsContext;
    @Resource
    private WmsCargoLocationsFeignClient cargoLocationsFeignClient;
    @Resource
    private ProjectFeignClient projectFeignClient;
    @Resource
    private WhcenterFeignClient whcenterFeignClient;
    @Resource
    private PartnerFeignClient partnerFeignClient;
    @Resource
    private WmsGoodsFeignClient goodsFeignClient;
    @Resource
    private WmsContainersFeignClient containersFeignClient;
    @Resource
    private ProjectOwnerFeignClient projectOwnerFeignClient;
    @Resource
    private ProjectIoStrategyFeignClient projectIoStrategyFeignClient;
    @Resource
    private WcsFeignClient wcsFeignClient;
    @Resource
    private UCFeignService ucFeignService;
    @Resource
    private ProjectCargoLocationFeignClient projectCargoLocationFeignClient;

    /**
     * 获取项目库存颗粒度 - 单个
     * @param projectId 项目id
     * @return 项目id-颗粒度编码 映射
     */
    public Map<String,String> getProjectStockGranularity(String projectId){
        // Wraps the single id in a one-element list and delegates to the collection version.
        return getProjectStockGranularity(Collections.singletonList(projectId));
    }

    /**
     * 获取多个项目库存颗粒度
     * @param projectIds 项目id集合
     * @return 项目id-颗粒度编码 映射
     */
    public Map<String,String> getProjectStockGranularity(Collection<String> projectIds){
        // projectIds is copied into an ArrayList, so it must not be null; unlike some other
        // methods, an empty collection is still sent to the remote client.
        return projectFeignClient.getProjectStockGranularity(new ArrayList<>(projectIds));
    }
    /**
     * 获取项目详情
     */
    public WmsProjectDto getProjectById(String projectId){
        CommonResult<WmsProjectDto> cr = projectFeignClient.getProjectById(projectId);
        // Returns the wrapped value as is; the result state is not checked here.
        return cr.getValue();
    }
    /**
     * 获取仓库详情
     */
    public WmsWhcenterDto getWhcenterById(String whcenterId){
        CommonResult<WmsWhcenterDto> cr = whcenterFeignClient.getWhcenterById(whcenterId);
        return cr.getValue();
    }
    /**
     * 获取客商详情
     */
    public WmsPartnerDto getPartnerDetailById(String partnerId){
        CommonResult<WmsPartnerDto> cr = partnerFeignClient.getDetail(partnerId);
        return cr.getValue();
    }
    /**
     * 根据客商编码集合获取客商列表
     */
    public  List<WmsPartnerDto> queryPartnerListByCodes(Collection<String> codes) {
        // codes is copied into a list before the call, so it must be non-null.
        CommonResult<List<WmsPartnerDto>> cr = partnerFeignClient.listByCodes(new ArrayList<>(codes));
        return cr.getValue();
    }

    /**
     * 根据仓库id获取项目列表，仓库id为空时取当前仓库
     */
    public List<WmsProjectDto> queryProjectListByWhcenterId(String whcenterId){
        // A null, empty or whitespace-only id is replaced by the current warehouse. The default is
        // an argument, so the context lookup runs even when an id is given.
        whcenterId = StrUtil.blankToDefault(whcenterId, wmsContext.getCurrentWhcenterId(false));
        return projectFeignClient.queryByWhcenterId(whcenterId);
    }

    /**
     * 根据项目编码集合获取项目列表
     */
    public List<WmsProjectDto> queryProjectListByCodes(Collection<String> projectCodes){
        CommonResult<List<WmsProjectDto>> cr = projectFeignClient.listByCodes(new ArrayList<>(projectCodes));
        return cr.getValue();
    }

    /**
     * 根据项目id集合获取项目货主列表
     */
    public List<WmsProjectOwnerOpenDto> queryProjectOwnerListByProjectIds(Collection<String> projectIdList){
        // The collection is passed through unchanged and the wrapped value is returned.
        return projectOwnerFeignClient.queryByProjectIds(projectIdList).getValue();
    }
    /**
     * 获取仓库部门下客商信息
     */
    public WmsPartnerDto getCurrentCenterDefault(String whcenterId){
        // Same blank-to-current-warehouse fallback as queryProjectListByWhcenterId.
        whcenterId = StrUtil.blankToDefault(whcenterId, wmsContext.getCurrentWhcenterId(false));
        CommonResult<WmsPartnerDto> cr = partnerFeignClient.getCurrentCenterDefault(whcenterId);
        return cr.getValue();
    }
    /**
     * 根据编码集合查询库位信息
     */
    public List<WmsCargoLocationsOpenDto> getCargoLocationsByCodes(Collection<String> locationCodes){
        // A null or empty input returns a new mutable list without a remote call.
        if(CollUtil.isEmpty(locationCodes)){
            return new ArrayList<>();
        }
        // The codes go out as one comma-separated string, in the collection's iteration order; for
        // example A01 and A02 become "A01,A02".
        String join = CollUtil.join(locationCodes, ",");
        return cargoLocationsFeignClient.getCargoLocationsByCodes(join);
    }
    /**
     * 根据编码查询库位信息
     */
    public WmsCargoLocationsOpenDto getCargoLocationsByCode(String locationCode){
        CommonResult<WmsCargoLocationsOpenDto> cr = cargoLocationsFeignClient.getCargoLocationsByCode(locationCode);
        return cr.getValue();
    }

    /**
     * 根据巷道、层、列、排，查询唯一库位
     */
    public WmsCargoLocationsOpenDto queryCargoLocationsByLocationPosition(String roadWayId, Long layerNum, Long floorNum, Long columnNum){
        // Null positions stay null; other values are narrowed from Long to int with intValue,
        // which keeps only the low 32 bits.
        return cargoLocationsFeignClient.queryByLocationPosition(roadWayId,
                (layerNum == null ? null : layerNum.intValue()),
                (floorNum == null ? null : floorNum.intValue()),
                (columnNum == null ? null : columnNum.intValue()));
    }

    /**
     * 根据库位id集合，查询库位列表
     */
    public List<WmsCargoLocationsOpenDto> queryCargoLocationsByIds(Collection<String> locationIds){
        // Unlike the code-based lookup, there is no empty check here, so an empty collection still
        // reaches the remote client.
        return cargoLocationsFeignClient.listByIds(locationIds);
    }

    /**
     * 更新库位状态
     */
    public void updateLocationState(UpdateCargoLocationStatueOpenDto param){
        cargoLocationsFeignClient.updateLocationState(param);
    }

    /**
     * 批量调用远程接口，更新托盘库位
     */
    public void updateContainersLocation(List<ContainersLocationUpdateOpenDto> contains){
        // An empty or null list is ignored, and no remote call is made.
        if(CollUtil.isEmpty(contains)){
            return;
        }
        containersFeignClient.updateContainersLocation(contains);
    }

    /**
     * For a non-empty list, ioTypeStrategy is dereferenced, so it must be non-null; it is not
     * touched when the list is empty.
     */
    public Map<String, List<String>> getProjectStrategyMap(List<String> projectIds, IoTypeStrategyEnum ioTypeStrategy){
        if(CollUtil.isEmpty(projectIds)){
            return new HashMap<>();
        }
        // Ids are sent comma-joined, and the strategy is sent as its code.
        return projectIoStrategyFeignClient.getProjectStrategyMap(CollUtil.join(projectIds, ","), ioTypeStrategy.getCode()).getValue();
    }

    public WmsContainersOpenDto getContainerByCode(String containerCode){
        CommonResult<WmsContainersOpenDto> cr = containersFeignClient.getContainerByCode(containerCode);
        return cr.getValue();
    }

    /**
     * 远程调用获取多个托盘信息
     */
    public List<WmsContainersOpenDto> getContainerByCodes(Collection<String> lpnNos){
        if(CollUtil.isEmpty(lpnNos)){
            return new ArrayList<>();
        }
        // The codes are copied into a list before the remote call.
        CommonResult<List<WmsContainersOpenDto>> cr = containersFeignClient.getContainerByCodes(new ArrayList<>(lpnNos));
        return cr.getValue();
    }

    /**
     * @description  获取指定数量的空闲虚拟库位
     * @param pageSize 表示需要获取空闲库位的数量，
     * @return 虚拟空闲库位
     */
    public List<WmsCargoLocationsOpenDto> getVirtualCargoLocationsFree(int pageSize) {
        // pageSize is passed through unchanged as the number of free locations requested.
        return cargoLocationsFeignClient.getVirtualCargoLocationsFree(pageSize);
    }
    /**
     * @description 通过库位属性获取缓存的库位
     * @param locationAttributes 库位属性
     * @return 实体库位
     */
    public WmsCargoLocationsOpenDto getCacheCargoLocationByAttributes(String locationAttributes) {
        CommonResult<WmsCargoLocationsOpenDto> cr = cargoLocationsFeignClient.getCacheCargoLocationByAttributes(locationAttributes);
        return cr.getValue();
    }

    /**
     * @description 获取出库允许的库位属性
     */
    public Collection<String> getAllowOutLocationAttrs() {
        return cargoLocationsFeignClient.getAllowOutLocationAttrs();
    }

    /**
     * 查询非实体货物存放库位
     */
    public List<WmsCargoLocationsOpenDto> queryNotStorageLocations() {
        // Collects the code of every location attribute except STORAGE_GOODS, so the query asks
        // for all non-storage attribute types at once.
        Set<String> attrCodes = new HashSet<>();
        final var values = CargoLocationsStatus.LocationAttributes.values();
        for (var attr : values) {
            if (!attr.equals(CargoLocationsStatus.LocationAttributes.STORAGE_GOODS)) {
                attrCodes.add(attr.getCode());
            }
        }
        CommonResult<List<WmsCargoLocationsOpenDto>> cr = cargoLocationsFeignClient.listByLocationAttributes(attrCodes);
        return cr.getValue();
    }

    public List<WmsGoodsOpenDto> queryGoodsListByIds(Collection<String> goodsIds){
        if(CollUtil.isEmpty(goodsIds)){
            return new ArrayList<>();
        }
        // Goods ids are copied into a list; an empty input never reaches the client.
        return goodsFeignClient.listByIds(new ArrayList<>(goodsIds));

    }

    /**
     * 获取已禁用的托盘编码
     */
    public Collection<String> getDisabledContainerCodes(){
        CommonResult<Collection<String>> result = containersFeignClient.getDisabledContainerCodes();
        // Hutool's Assert.isTrue throws IllegalArgumentException when the remote state is false.
        // The message is the localized text with the remote message appended.
        Assert.isTrue(result.getState(), I18nUtil.getMessage("WMS_54A02182", LocaleContextHolder.getLocale()) + result.getMessage());
        return result.getValue();
    }

    /**
     * 批量改状态
     */
    public void updateContainerStatus(ContainersStatusOpenDto statusVo){
        containersFeignClient.updateStatus(statusVo);
    }

    /**
     * 查询当前货主下商品列表
     * @param goodsCodeList 商品编码
     */
    public List<WmsGoodsOpenDto> queryGoodsListByCodes(String ownerId, Collection<String> goodsCodeList){
        if(CollUtil.isEmpty(goodsCodeList)){
            return new ArrayList<>();
        }
        // Codes are copied into a HashSet, which removes duplicates; for example G1, G1 and G2 are
        // sent as G1 and G2.
        CommonResult<List<WmsGoodsOpenDto>> cr = goodsFeignClient.listByCodes(ownerId, new HashSet<>(goodsCodeList));
        return cr.getValue();
    }

    /**
     * 获取当前货主下商品
     * @param goodsCode 商品编码
     */
    public WmsGoodsOpenDto getGoodsByOwnerIdAndGoodsCode(String ownerId, String goodsCode){
        CommonResult<WmsGoodsOpenDto> cr = goodsFeignClient.getByOwnerIdAndGoodsCode(ownerId, goodsCode);
        return cr.getValue();
    }

    /**
     * 根据商品类型查询属于该类型的商品
     */
    public List<WmsGoodsOpenDto> queryGoodsByGoodsType(GoodsTypeDict goodsTypeDict){
        // Asks for page 1 with page size -1, selects only the goodsCode column and filters on
        // goodsTypeId equal to the dictionary code.
        QueryFilter queryFilter = QueryFilter.build()
                .withPage(new PageBean(1, -1))
                .withSelectColumn(new SelectColumn(Arrays.asList("goodsCode"), Lists.newArrayList()))
                .withQuery(new QueryField("goodsTypeId", goodsTypeDict.getCode(), QueryOP.EQUAL));
        // Returns only the rows of the page result, without paging information.
        return goodsFeignClient.query(queryFilter).getRows();

    }

    public void updateBatchContainersById(List<WmsContainersOpenDto> wmsContainersList){
        if(CollUtil.isEmpty(wmsContainersList)){
            return;
        }
        // An empty or null list skips the remote update.
        containersFeignClient.updateBatchById(wmsContainersList);
    }


    /**
     * 批量获取调用wcs接口，获取待处理的任务数量
     */
    public Integer getWcsPendingTaskCount(List<String> lpnNos){
        // Returns 0 for an empty or null list without calling the WCS.
        if(CollUtil.isEmpty(lpnNos)){
            return 0;
        }
        CommonResult<Integer> pendingTaskCount = wcsFeignClient.getPendingTaskCount(lpnNos);
        Integer count = pendingTaskCount.getValue();
        // A null count from the remote side is turned into 0 by Hutool's nullToZero.
        return NumberUtil.nullToZero(count);
    }
    /**
     * 获取仓管员id
     * @param whcenterId 仓库id
     */
    public String getWhcenterManagerId(String whcenterId){
        // Falls back to the current warehouse like the other lookups, but passes true to the
        // context instead of false.
        whcenterId = StrUtil.blankToDefault(whcenterId, wmsContext.getCurrentWhcenterId(true));

        WmsWhcenterDto wmsWhcenter = getWhcenterById(whcenterId);
        if(BeanUtils.isNotEmpty(wmsWhcenter)) {
            // Looks up the warehouse's manager account in the user center with an empty second
            // argument, and reads the id field from the JSON, defaulting to null.
            JsonNode user = ucFeignService.getUser(wmsWhcenter.getManagerAccount(), "");
            if (user != null){
                return JsonUtil.getString(user,"id", null);
            }
        }
        // Null when the warehouse lookup gives an empty result or the user lookup returns null.
        return null;
    }

    /**
     * 根据项目id集合获取项目库位列表
     */
    public List<WmsProjectCargoLocationsOpenDto> queryProjectCargoLocationsByProjectIds(Collection<String> projectIds){
        // A null or empty input returns an empty list without a remote call.
        if(CollUtil.isEmpty(projectIds)){
            return new ArrayList<>();
        }
        return projectCargoLocationFeignClient.listByProjectIds(projectIds).getValue();
    }
}
