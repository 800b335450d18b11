/*
 * Holds one row that links a project to a storage region or a single storage location, together
 * with the codes, names and attributes of that region and location. Each setter stores its value
 * and returns the same object, so a row can be filled in one chained expression. Equality, hashing
 * and the text form all use the same eleven fields. Two rows are equal only when every field
 * matches, with null counted equal only to null.
 */
package com.branovik.stock.base.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

/**
 * 项目与库位对照表对外接口Dto
 */
public class WmsProjectCargoLocationsOpenDto implements Serializable {
    /**
     * Fixed at 1 so that Java serialization keeps accepting older serialized rows after a
     * recompile. Changing it makes earlier serialized rows fail to load with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 主键
     */
    @Schema(description = "主键")
    private String id;

    /**
     * 项目ID
     */
    @Schema(description = "项目ID")
    private String projectId;

    /**
     * 库位id
     */
    @Schema(description = "库位id")
    private String cargoLocationId;

    /**
     * 库区id
     */
    @Schema(description = "库区id")
    private String regionId;

    /**
     * 类型：region（库区）、location（库位）
     */
    @Schema(description = "类型：region（库区）、location（库位）")
    private String type;

    /**
     * 库位编码
     */
    @Schema(description = "库位编码")
    private String cargoLocationCode;

    /**
     * 库位名称
     */
    @Schema(description = "库位名称")
    private String cargoLocationName;

    /**
     * 库位属性
     */
    @Schema(description = "库位属性")
    private String locationAttributes;

    /**
     * 库区属性
     */
    @Schema(description = "库区属性")
    private Integer regionType;

    /**
     * 区域编码
     */
    @Schema(description = "区域编码")
    private String regionCode;

    /**
     * 区域名称
     */
    @Schema(description = "区域名称")
    private String regionName;

    // ============================================ Getters ============================================

    public String getId() {
        // Identity of the link row itself, separate from the project, location and region ids it
        // carries.
        return id;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getCargoLocationId() {
        return cargoLocationId;
    }

    public String getRegionId() {
        return regionId;
    }

    /**
     * Returns the string exactly as it was set. The schema names two values, region and location,
     * but nothing in this class limits the field to them. Callers must therefore compare the text
     * themselves.
     */
    public String getType() {
        return type;
    }

    public String getCargoLocationCode() {
        return cargoLocationCode;
    }

    public String getCargoLocationName() {
        return cargoLocationName;
    }

    public String getLocationAttributes() {
        return locationAttributes;
    }

    /**
     * This is the only Integer field, so unlike the other fields it can be null or any int.
     * Equality compares it by value, so two rows holding 3 match even when they hold different
     * Integer objects.
     */
    public Integer getRegionType() {
        return regionType;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public String getRegionName() {
        return regionName;
    }

    // ============================================ Setters ============================================

    public WmsProjectCargoLocationsOpenDto setId(final String id) {
        // Returning this lets a caller write, for example, new
        // WmsProjectCargoLocationsOpenDto().setProjectId(p).setCargoLocationId(c) and keep the
        // filled object. Every setter in this class follows the same pattern.
        this.id = id;
        return this;
    }

    public WmsProjectCargoLocationsOpenDto setProjectId(final String projectId) {
        this.projectId = projectId;
        return this;
    }

    public WmsProjectCargoLocationsOpenDto setCargoLocationId(final String cargoLocationId) {
        this.cargoLocationId = cargoLocationId;
        return this;
    }

    public WmsProjectCargoLocationsOpenDto setRegionId(final String regionId) {
        this.regionId = regionId;
        return this;
    }

    public WmsProjectCargoLocationsOpenDto setType(final String type) {
        this.type = type;
        return this;
    }

    public WmsProjectCargoLocationsOpenDto setCargoLocationCode(final String cargoLocationCode) {
        this.cargoLocationCode = cargoLocationCode;
        return this;
    }

    public WmsProjectCargoLocationsOpenDto setCargoLocationName(final String cargoLocationName) {
        this.cargoLocationName = cargoLocationName;
        return this;
    }

    public WmsProjectCargoLocationsOpenDto setLocationAttributes(final String locationAttributes) {
        this.locationAttributes = locationAttributes;
        return this;
    }

    public WmsProjectCargoLocationsOpenDto setRegionType(final Integer regionType) {
        this.regionType = regionType;
        return this;
    }

    public WmsProjectCargoLocationsOpenDto setRegionCode(final String regionCode) {
        this.regionCode = regionCode;
        return this;
    }

    public WmsProjectCargoLocationsOpenDto setRegionName(final String regionName) {
        this.regionName = regionName;
        return this;
    }

    @Override
    public boolean equals(final Object o) {
        // The identity check returns true at once, before any field is read, when an object is
        // compared with itself.
        if (o == this) return true;
        if (!(o instanceof WmsProjectCargoLocationsOpenDto)) return false;
        final WmsProjectCargoLocationsOpenDto other = (WmsProjectCargoLocationsOpenDto) o;
        // Asking the other object whether it accepts this one keeps equals symmetric if a subclass
        // overrides canEqual to accept only its own type. Without this step, a base instance could
        // equal a subclass instance while the reverse comparison returns false.
        if (!other.canEqual(this)) return false;
        // Fields are checked one at a time, and the first mismatch returns false. The order only
        // affects which field stops the comparison first, not the result.
        final Object this$regionType = this.getRegionType();
        final Object other$regionType = other.getRegionType();
        // A null field matches only a null field. A non-null field is compared with equals, so two
        // rows with empty and null regionType differ.
        if (this$regionType == null ? other$regionType != null : !this$regionType.equals(other$regionType)) return false;
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        final Object this$projectId = this.getProjectId();
        final Object other$projectId = other.getProjectId();
        if (this$projectId == null ? other$projectId != null : !this$projectId.equals(other$projectId)) return false;
        final Object this$cargoLocationId = this.getCargoLocationId();
        final Object other$cargoLocationId = other.getCargoLocationId();
        if (this$cargoLocationId == null ? other$cargoLocationId != null : !this$cargoLocationId.equals(other$cargoLocationId)) return false;
        final Object this$regionId = this.getRegionId();
        final Object other$regionId = other.getRegionId();
        if (this$regionId == null ? other$regionId != null : !this$regionId.equals(other$regionId)) return false;
        final Object this$type = this.getType();
        final Object other$type = other.getType();
        if (this$type == null ? other$type != null : !this$type.equals(other$type)) return false;
        final Object this$cargoLocationCode = this.getCargoLocationCode();
        final Object other$cargoLocationCode = other.getCargoLocationCode();
        if (this$cargoLocationCode == null ? other$cargoLocationCode != null : !this$cargoLocationCode.equals(other$cargoLocationCode)) return false;
        final Object this$cargoLocationName = this.getCargoLocationName();
        final Object other$cargoLocationName = other.getCargoLocationName();
        if (this$cargoLocationName == null ? other$cargoLocationName != null : !this$cargoLocationName.equals(other$cargoLocationName)) return false;
        final Object this$locationAttributes = this.getLocationAttributes();
        final Object other$locationAttributes = other.getLocationAttributes();
        if (this$locationAttributes == null ? other$locationAttributes != null : !this$locationAttributes.equals(other$locationAttributes)) return false;
        final Object this$regionCode = this.getRegionCode();
        final Object other$regionCode = other.getRegionCode();
        if (this$regionCode == null ? other$regionCode != null : !this$regionCode.equals(other$regionCode)) return false;
        final Object this$regionName = this.getRegionName();
        final Object other$regionName = other.getRegionName();
        if (this$regionName == null ? other$regionName != null : !this$regionName.equals(other$regionName)) return false;
        // This line is reached only when all eleven fields matched, so two rows with identical
        // content are equal even if their ids are the same string held in different objects.
        return true;
    }

    /**
     * Returns true for this class and any subclass. A subclass that adds fields can override it to
     * refuse equality with plain instances.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof WmsProjectCargoLocationsOpenDto;
    }

    @Override
    public int hashCode() {
        // The hash is folded from the same fields that equals compares, so equal rows always hash
        // alike. A null field adds 43, and a non-null field adds its own hash.
        final int PRIME = 59;
        int result = 1;
        final Object $regionType = this.getRegionType();
        // Example: if regionType and id are both null, the result goes from 1 to 1*59+43=102, then
        // to 102*59+43=6061, and the remaining fields continue from there.
        result = result * PRIME + ($regionType == null ? 43 : $regionType.hashCode());
        final Object $id = this.getId();
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final Object $projectId = this.getProjectId();
        result = result * PRIME + ($projectId == null ? 43 : $projectId.hashCode());
        final Object $cargoLocationId = this.getCargoLocationId();
        result = result * PRIME + ($cargoLocationId == null ? 43 : $cargoLocationId.hashCode());
        final Object $regionId = this.getRegionId();
        result = result * PRIME + ($regionId == null ? 43 : $regionId.hashCode());
        final Object $type = this.getType();
        result = result * PRIME + ($type == null ? 43 : $type.hashCode());
        final Object $cargoLocationCode = this.getCargoLocationCode();
        result = result * PRIME + ($cargoLocationCode == null ? 43 : $cargoLocationCode.hashCode());
        final Object $cargoLocationName = this.getCargoLocationName();
        result = result * PRIME + ($cargoLocationName == null ? 43 : $cargoLocationName.hashCode());
        final Object $locationAttributes = this.getLocationAttributes();
        result = result * PRIME + ($locationAttributes == null ? 43 : $locationAttributes.hashCode());
        final Object $regionCode = this.getRegionCode();
        result = result * PRIME + ($regionCode == null ? 43 : $regionCode.hashCode());
        final Object $regionName = this.getRegionName();
        result = result * PRIME + ($regionName == null ? 43 : $regionName.hashCode());
        // The multiplications overflow and wrap around in int arithmetic, which is expected.
        // Reordering the steps changes the hash values but not whether equal rows match.
        return result;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order, with regionType after locationAttributes. A null
        // field prints as the text null, and the method never throws.
        return "WmsProjectCargoLocationsOpenDto(id=" + this.getId() + ", projectId=" + this.getProjectId() + ", cargoLocationId=" + this.getCargoLocationId() + ", regionId=" + this.getRegionId() + ", type=" + this.getType() + ", cargoLocationCode=" + this.getCargoLocationCode() + ", cargoLocationName=" + this.getCargoLocationName() + ", locationAttributes=" + this.getLocationAttributes() + ", regionType=" + this.getRegionType() + ", regionCode=" + this.getRegionCode() + ", regionName=" + this.getRegionName() + ")";
    }
}
