/*
 * Describes a project record in a warehouse centre, with its contact details, enable status,
 * sub-warehouse settings and four counters of authorized and occupied flat and stand locations.
 * The compartment field starts as "N" and the four counters start at 0, while every other field
 * starts null. Plain void setters store values without any checks. Equality and hashing cover all
 * eighteen fields, and getName and getCode are read-only aliases for the project name and code.
 */
package com.branovik.stock.base.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

/**
 * 项目 Dto
 */
public class WmsProjectDto implements Serializable {
    /**
     * Fixed at 1 so that Java serialization keeps accepting older serialized projects after a
     * recompile. Changing it breaks reading instances that were stored earlier.
     */
    private static final long serialVersionUID = 1L;
    // 状态常量
    public static final String STATUS_ENABLE = "1";  // 启用
    /**
     * The status values are strings, not numbers, so they must be compared with equals. The status
     * field has no default and setStatus accepts any string, so a newly built project matches
     * neither constant until a status is set.
     */
    public static final String STATUS_DISABLE = "0";  // 禁用

    // 分仓常量
    public static final String COMPARTMENT_YES = "Y";  // 是
    /**
     * The compartment field starts as COMPARTMENT_NO.
     */
    public static final String COMPARTMENT_NO = "N";  // 否

    /**
     * 主键
     */
    @Schema(description = "主键")
    private String id;

    /**
     * 项目编码
     */
    @Schema(description = "项目编码")
    private String projectCode;

    /**
     * 项目名称
     */
    @Schema(description = "项目名称")
    private String projectName;

    /**
     * 仓库中心编码
     */
    @Schema(description = "仓库中心编码")
    private String whcenterCode;

    /**
     * 仓库中心名称
     */
    @Schema(description = "仓库中心名称")
    private String whcenterName;

    /**
     * 仓库中心ID，关联WMS_WHCENTER表的ID_
     */
    @Schema(description = "仓库中心ID，关联WMS_WHCENTER表的ID_")
    private String whcenterId;

    /**
     * 备注
     */
    @Schema(description = "备注")
    private String remark;

    /**
     * 状态(1:启用,0:禁用)
     */
    @Schema(description = "状态(1:启用,0:禁用)")
    private String status;

    /**
     * 联系人
     */
    @Schema(description = "联系人")
    private String contactPerson;

    /**
     * 联系方式
     */
    @Schema(description = "联系方式")
    private String contactInfo;

    /**
     * 详细地址
     */
    @Schema(description = "详细地址")
    private String detailAddress;

    /**
     * 支持分仓(Y:是,N:否)
     */
    @Schema(description = "支持分仓(Y:是,N:否)")
    private String compartment = COMPARTMENT_NO;

    /**
     * 分仓编码（多个逗号分隔）
     */
    @Schema(description = "分仓编码（多个逗号分隔）")
    private String subWhCode;

    /**
     * 库存粒度（字段逗号分隔）
     */
    @Schema(description = "库存粒度（字段逗号分隔）")
    private String stockGranularity;

    /**
     * 授权的平库库位总数
     */
    @Schema(description = "授权的平库库位总数")
    private Integer flatAuthLocTotal = 0;

    /**
     * 被占用的平库库位数量
     */
    @Schema(description = "被占用的平库库位数量")
    private Integer flatOccupiedLocTotal = 0;

    /**
     * 授权的立库库位总数
     */
    @Schema(description = "授权的立库库位总数")
    private Integer standAuthLocTotal = 0;

    /**
     * 被占用的立库库位数量
     */
    @Schema(description = "被占用的立库库位数量")
    private Integer standOccupiedLocTotal = 0;

    /**
     * Returns projectName directly, not a separate stored field. Setting projectName changes what
     * getName returns, and toString and equals never list name on its own.
     */
    public String getName() {
        return this.projectName;
    }

    /**
     * An alias of projectCode that reads the same field. There is no setter for it, so the code
     * can only change through setProjectCode.
     */
    public String getCode() {
        return this.projectCode;
    }

    // ============================================ Getters ============================================
    public String getId() {
        return id;
    }

    public String getProjectCode() {
        return projectCode;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getWhcenterCode() {
        return whcenterCode;
    }

    public String getWhcenterName() {
        return whcenterName;
    }

    public String getWhcenterId() {
        return whcenterId;
    }

    public String getRemark() {
        return remark;
    }

    public String getStatus() {
        return status;
    }

    public String getContactPerson() {
        return contactPerson;
    }

    public String getContactInfo() {
        return contactInfo;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    /**
     * Reads "N" on a new object because of the field default. After setCompartment(null) it
     * returns null, which equals treats as different from "N".
     */
    public String getCompartment() {
        return compartment;
    }

    /**
     * The whole comma-separated text is returned as one string. Splitting it into single codes,
     * and handling blanks or repeats, is left to the caller.
     */
    public String getSubWhCode() {
        return subWhCode;
    }

    /**
     * Returned unparsed, like subWhCode. A value such as "a,b" stays one string here, and two
     * projects with "a,b" and "b,a" are unequal.
     */
    public String getStockGranularity() {
        return stockGranularity;
    }

    /**
     * Starts at 0, so reading a new project gives 0 rather than null. The setter can still store
     * null, so callers that unbox this value must allow for null. The same holds for the other
     * three counters.
     */
    public Integer getFlatAuthLocTotal() {
        return flatAuthLocTotal;
    }

    public Integer getFlatOccupiedLocTotal() {
        return flatOccupiedLocTotal;
    }

    public Integer getStandAuthLocTotal() {
        return standAuthLocTotal;
    }

    public Integer getStandOccupiedLocTotal() {
        return standOccupiedLocTotal;
    }

    // ============================================ Setters ============================================
    public void setId(final String id) {
        // Setters here return void, so unlike the cargo-location row they cannot be chained. Each
        // call must be a separate statement.
        this.id = id;
    }

    public void setProjectCode(final String projectCode) {
        this.projectCode = projectCode;
    }

    public void setProjectName(final String projectName) {
        this.projectName = projectName;
    }

    public void setWhcenterCode(final String whcenterCode) {
        this.whcenterCode = whcenterCode;
    }

    public void setWhcenterName(final String whcenterName) {
        this.whcenterName = whcenterName;
    }

    public void setWhcenterId(final String whcenterId) {
        this.whcenterId = whcenterId;
    }

    public void setRemark(final String remark) {
        this.remark = remark;
    }

    public void setStatus(final String status) {
        this.status = status;
    }

    public void setContactPerson(final String contactPerson) {
        this.contactPerson = contactPerson;
    }

    public void setContactInfo(final String contactInfo) {
        this.contactInfo = contactInfo;
    }

    public void setDetailAddress(final String detailAddress) {
        this.detailAddress = detailAddress;
    }

    /**
     * Stores any string or null without checking it against the "Y" and "N" constants.
     */
    public void setCompartment(final String compartment) {
        this.compartment = compartment;
    }

    public void setSubWhCode(final String subWhCode) {
        this.subWhCode = subWhCode;
    }

    public void setStockGranularity(final String stockGranularity) {
        this.stockGranularity = stockGranularity;
    }

    public void setFlatAuthLocTotal(final Integer flatAuthLocTotal) {
        // Stores whatever is given, with no range check. Nothing here ties an occupied total to
        // its authorized total or keeps either one non-negative.
        this.flatAuthLocTotal = flatAuthLocTotal;
    }

    public void setFlatOccupiedLocTotal(final Integer flatOccupiedLocTotal) {
        this.flatOccupiedLocTotal = flatOccupiedLocTotal;
    }

    public void setStandAuthLocTotal(final Integer standAuthLocTotal) {
        this.standAuthLocTotal = standAuthLocTotal;
    }

    public void setStandOccupiedLocTotal(final Integer standOccupiedLocTotal) {
        this.standOccupiedLocTotal = standOccupiedLocTotal;
    }

    @Override
    public boolean equals(final Object o) {
        // Comparing an object with itself returns true at once, before any of the eighteen fields
        // is read.
        if (o == this) return true;
        if (!(o instanceof WmsProjectDto)) return false;
        final WmsProjectDto other = (WmsProjectDto) o;
        // The symmetric check: the other object must also accept this one. This keeps a.equals(b)
        // and b.equals(a) in agreement when a subclass narrows canEqual.
        if (!other.canEqual(this)) return false;
        // The four counters are compared first, then the fourteen string fields. Two projects with
        // the same id but different occupied counts are therefore unequal.
        final Object this$flatAuthLocTotal = this.getFlatAuthLocTotal();
        final Object other$flatAuthLocTotal = other.getFlatAuthLocTotal();
        // Integer values are compared with equals, not ==, so totals above the small cached range,
        // such as 500 and 500, still match when held in different objects.
        if (this$flatAuthLocTotal == null ? other$flatAuthLocTotal != null : !this$flatAuthLocTotal.equals(other$flatAuthLocTotal)) return false;
        final Object this$flatOccupiedLocTotal = this.getFlatOccupiedLocTotal();
        final Object other$flatOccupiedLocTotal = other.getFlatOccupiedLocTotal();
        if (this$flatOccupiedLocTotal == null ? other$flatOccupiedLocTotal != null : !this$flatOccupiedLocTotal.equals(other$flatOccupiedLocTotal)) return false;
        final Object this$standAuthLocTotal = this.getStandAuthLocTotal();
        final Object other$standAuthLocTotal = other.getStandAuthLocTotal();
        if (this$standAuthLocTotal == null ? other$standAuthLocTotal != null : !this$standAuthLocTotal.equals(other$standAuthLocTotal)) return false;
        final Object this$standOccupiedLocTotal = this.getStandOccupiedLocTotal();
        final Object other$standOccupiedLocTotal = other.getStandOccupiedLocTotal();
        if (this$standOccupiedLocTotal == null ? other$standOccupiedLocTotal != null : !this$standOccupiedLocTotal.equals(other$standOccupiedLocTotal)) return false;
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        // The id gets no special treatment: it is one field among the eighteen, and matching ids
        // alone do not make two projects equal.
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        final Object this$projectCode = this.getProjectCode();
        final Object other$projectCode = other.getProjectCode();
        if (this$projectCode == null ? other$projectCode != null : !this$projectCode.equals(other$projectCode)) return false;
        final Object this$projectName = this.getProjectName();
        final Object other$projectName = other.getProjectName();
        if (this$projectName == null ? other$projectName != null : !this$projectName.equals(other$projectName)) return false;
        final Object this$whcenterCode = this.getWhcenterCode();
        final Object other$whcenterCode = other.getWhcenterCode();
        if (this$whcenterCode == null ? other$whcenterCode != null : !this$whcenterCode.equals(other$whcenterCode)) return false;
        final Object this$whcenterName = this.getWhcenterName();
        final Object other$whcenterName = other.getWhcenterName();
        if (this$whcenterName == null ? other$whcenterName != null : !this$whcenterName.equals(other$whcenterName)) return false;
        final Object this$whcenterId = this.getWhcenterId();
        final Object other$whcenterId = other.getWhcenterId();
        if (this$whcenterId == null ? other$whcenterId != null : !this$whcenterId.equals(other$whcenterId)) return false;
        final Object this$remark = this.getRemark();
        final Object other$remark = other.getRemark();
        if (this$remark == null ? other$remark != null : !this$remark.equals(other$remark)) return false;
        final Object this$status = this.getStatus();
        final Object other$status = other.getStatus();
        if (this$status == null ? other$status != null : !this$status.equals(other$status)) return false;
        final Object this$contactPerson = this.getContactPerson();
        final Object other$contactPerson = other.getContactPerson();
        if (this$contactPerson == null ? other$contactPerson != null : !this$contactPerson.equals(other$contactPerson)) return false;
        final Object this$contactInfo = this.getContactInfo();
        final Object other$contactInfo = other.getContactInfo();
        if (this$contactInfo == null ? other$contactInfo != null : !this$contactInfo.equals(other$contactInfo)) return false;
        final Object this$detailAddress = this.getDetailAddress();
        final Object other$detailAddress = other.getDetailAddress();
        if (this$detailAddress == null ? other$detailAddress != null : !this$detailAddress.equals(other$detailAddress)) return false;
        final Object this$compartment = this.getCompartment();
        final Object other$compartment = other.getCompartment();
        // Because compartment defaults to "N", a new project differs from one whose compartment
        // was set to null, even if every other field matches.
        if (this$compartment == null ? other$compartment != null : !this$compartment.equals(other$compartment)) return false;
        final Object this$subWhCode = this.getSubWhCode();
        final Object other$subWhCode = other.getSubWhCode();
        if (this$subWhCode == null ? other$subWhCode != null : !this$subWhCode.equals(other$subWhCode)) return false;
        final Object this$stockGranularity = this.getStockGranularity();
        final Object other$stockGranularity = other.getStockGranularity();
        if (this$stockGranularity == null ? other$stockGranularity != null : !this$stockGranularity.equals(other$stockGranularity)) return false;
        // This line is reached only when all eighteen fields matched, with null equal only to
        // null.
        return true;
    }

    /**
     * Returns true for this class and any subclass. A subclass can override it to refuse equality
     * with plain instances.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof WmsProjectDto;
    }

    @Override
    public int hashCode() {
        // The hash is folded from the same eighteen fields that equals compares, so equal projects
        // always hash alike. Each step multiplies by 59, then adds 43 for a null field or the
        // field's own hash.
        final int PRIME = 59;
        int result = 1;
        final Object $flatAuthLocTotal = this.getFlatAuthLocTotal();
        // On a new object all four counters are 0, and an Integer 0 hashes to 0. The result then
        // runs 1*59=59, 3481, 205379, and 12117361.
        result = result * PRIME + ($flatAuthLocTotal == null ? 43 : $flatAuthLocTotal.hashCode());
        final Object $flatOccupiedLocTotal = this.getFlatOccupiedLocTotal();
        result = result * PRIME + ($flatOccupiedLocTotal == null ? 43 : $flatOccupiedLocTotal.hashCode());
        final Object $standAuthLocTotal = this.getStandAuthLocTotal();
        result = result * PRIME + ($standAuthLocTotal == null ? 43 : $standAuthLocTotal.hashCode());
        final Object $standOccupiedLocTotal = this.getStandOccupiedLocTotal();
        result = result * PRIME + ($standOccupiedLocTotal == null ? 43 : $standOccupiedLocTotal.hashCode());
        final Object $id = this.getId();
        // Continuing the new-object example, a null id adds 43, giving 12117361*59+43=714924342.
        // Later steps overflow int and wrap around.
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final Object $projectCode = this.getProjectCode();
        result = result * PRIME + ($projectCode == null ? 43 : $projectCode.hashCode());
        final Object $projectName = this.getProjectName();
        result = result * PRIME + ($projectName == null ? 43 : $projectName.hashCode());
        final Object $whcenterCode = this.getWhcenterCode();
        result = result * PRIME + ($whcenterCode == null ? 43 : $whcenterCode.hashCode());
        final Object $whcenterName = this.getWhcenterName();
        result = result * PRIME + ($whcenterName == null ? 43 : $whcenterName.hashCode());
        final Object $whcenterId = this.getWhcenterId();
        result = result * PRIME + ($whcenterId == null ? 43 : $whcenterId.hashCode());
        final Object $remark = this.getRemark();
        result = result * PRIME + ($remark == null ? 43 : $remark.hashCode());
        final Object $status = this.getStatus();
        result = result * PRIME + ($status == null ? 43 : $status.hashCode());
        final Object $contactPerson = this.getContactPerson();
        result = result * PRIME + ($contactPerson == null ? 43 : $contactPerson.hashCode());
        final Object $contactInfo = this.getContactInfo();
        result = result * PRIME + ($contactInfo == null ? 43 : $contactInfo.hashCode());
        final Object $detailAddress = this.getDetailAddress();
        result = result * PRIME + ($detailAddress == null ? 43 : $detailAddress.hashCode());
        final Object $compartment = this.getCompartment();
        result = result * PRIME + ($compartment == null ? 43 : $compartment.hashCode());
        final Object $subWhCode = this.getSubWhCode();
        result = result * PRIME + ($subWhCode == null ? 43 : $subWhCode.hashCode());
        final Object $stockGranularity = this.getStockGranularity();
        result = result * PRIME + ($stockGranularity == null ? 43 : $stockGranularity.hashCode());
        // Changing the order of these steps changes the hash values but not the rule that equal
        // objects share a hash.
        return result;
    }

    @Override
    public String toString() {
        // Lists all eighteen fields in declaration order, with the four counters last. A null
        // prints as the text null, and the aliases getName and getCode are not included.
        return "WmsProjectDto(id=" + this.getId() + ", projectCode=" + this.getProjectCode() + ", projectName=" + this.getProjectName() + ", whcenterCode=" + this.getWhcenterCode() + ", whcenterName=" + this.getWhcenterName() + ", whcenterId=" + this.getWhcenterId() + ", remark=" + this.getRemark() + ", status=" + this.getStatus() + ", contactPerson=" + this.getContactPerson() + ", contactInfo=" + this.getContactInfo() + ", detailAddress=" + this.getDetailAddress() + ", compartment=" + this.getCompartment() + ", subWhCode=" + this.getSubWhCode() + ", stockGranularity=" + this.getStockGranularity() + ", flatAuthLocTotal=" + this.getFlatAuthLocTotal() + ", flatOccupiedLocTotal=" + this.getFlatOccupiedLocTotal() + ", standAuthLocTotal=" + this.getStandAuthLocTotal() + ", standOccupiedLocTotal=" + this.getStandOccupiedLocTotal() + ")";
    }
}
