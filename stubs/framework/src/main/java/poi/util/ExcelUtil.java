// Replacement of the in-house framework, written from its callers in this project.
package poi.util;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.util.StrUtil;
import com.baomidou.mybatisplus.annotation.TableField;
import jakarta.servlet.http.HttpServletResponse;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.web.multipart.MultipartFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.Temporal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Workbook download and the generic export / import of plain entities: one column per simple property
 * (mapped columns only), the header being the property name.
 */
public final class ExcelUtil {

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private ExcelUtil() {
    }

    /**
     * Writes {@code workbook} to the response as a download named {@code fileName} (the extension is added) and
     * closes it.
     */
    public static void downloadExcel(Workbook workbook, String fileName, HttpServletResponse response) throws IOException {
        boolean xls = workbook instanceof HSSFWorkbook;
        String name = (StrUtil.isBlank(fileName) ? "export" : fileName) + (xls ? ".xls" : ".xlsx");
        String encoded = URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
        response.setCharacterEncoding(StandardCharsets.UTF_8.name());
        response.setContentType(xls ? "application/vnd.ms-excel"
                : "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        response.setHeader("Content-Disposition", "attachment;filename=" + encoded + ";filename*=UTF-8''" + encoded);
        try (Workbook wb = workbook; OutputStream out = response.getOutputStream()) {
            wb.write(out);
            out.flush();
        }
    }

    /**
     * Exports {@code data} as a download named after {@code clazz}; the properties named in the comma list
     * {@code ignoreFields} are left out.
     */
    public static <E> void exportData(HttpServletResponse response, String ignoreFields, List<E> data, Class<E> clazz) throws IOException {
        Set<String> ignored = StrUtil.isBlank(ignoreFields) ? Set.of()
                : Arrays.stream(ignoreFields.split(",")).map(String::trim).filter(StrUtil::isNotEmpty)
                .collect(Collectors.toCollection(LinkedHashSet::new));
        List<Field> fields = fields(clazz).stream().filter(f -> !ignored.contains(f.getName())).collect(Collectors.toList());

        Workbook workbook = new XSSFWorkbook();
        Sheet sheet = workbook.createSheet(WorkbookUtil.createSafeSheetName(clazz.getSimpleName()));
        Font bold = workbook.createFont();
        bold.setBold(true);
        CellStyle headerStyle = workbook.createCellStyle();
        headerStyle.setFont(bold);
        Row header = sheet.createRow(0);
        for (int i = 0; i < fields.size(); i++) {
            Cell cell = header.createCell(i);
            cell.setCellValue(fields.get(i).getName());
            cell.setCellStyle(headerStyle);
            sheet.setColumnWidth(i, 20 * 256);
        }
        int rowIndex = 1;
        if (data != null) {
            for (E item : data) {
                Row row = sheet.createRow(rowIndex++);
                if (item == null) {
                    continue;
                }
                for (int i = 0; i < fields.size(); i++) {
                    Object value = read(fields.get(i), item);
                    if (value == null) {
                        continue;
                    }
                    Cell cell = row.createCell(i);
                    if (value instanceof Number number) {
                        cell.setCellValue(number.doubleValue());
                    } else if (value instanceof Boolean bool) {
                        cell.setCellValue(bool);
                    } else if (value instanceof LocalDateTime dateTime) {
                        cell.setCellValue(dateTime.format(DATE_TIME));
                    } else if (value instanceof Date date) {
                        cell.setCellValue(cn.hutool.core.date.DateUtil.formatDateTime(date));
                    } else if (value instanceof Enum<?> e) {
                        cell.setCellValue(e.name());
                    } else {
                        cell.setCellValue(value.toString());
                    }
                }
            }
        }
        String fileName = clazz.getSimpleName() + "_" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
        downloadExcel(workbook, fileName, response);
    }

    /**
     * Rows of the first sheet of {@code file} as {@code clazz} objects; the first row names the properties
     * (columns named after no property are ignored), blank rows are skipped.
     */
    public static <E> List<E> resolveData(MultipartFile file, Class<E> clazz) throws IOException {
        Map<String, Field> byName = new HashMap<>();
        for (Field field : fields(clazz)) {
            byName.put(field.getName(), field);
        }
        List<E> result = new ArrayList<>();
        try (InputStream in = file.getInputStream(); Workbook workbook = WorkbookFactory.create(in)) {
            if (workbook.getNumberOfSheets() == 0) {
                return result;
            }
            Sheet sheet = workbook.getSheetAt(0);
            FormulaEvaluator evaluator = workbook.getCreationHelper().createFormulaEvaluator();
            DataFormatter formatter = new DataFormatter();
            Row header = sheet.getRow(sheet.getFirstRowNum());
            if (header == null) {
                return result;
            }
            Map<Integer, Field> byIndex = new HashMap<>();
            for (Cell cell : header) {
                Field field = byName.get(StrUtil.trim(formatter.formatCellValue(cell, evaluator)));
                if (field != null) {
                    byIndex.put(cell.getColumnIndex(), field);
                }
            }
            for (int r = header.getRowNum() + 1; r <= sheet.getLastRowNum(); r++) {
                Row row = sheet.getRow(r);
                if (row == null) {
                    continue;
                }
                E target = newInstance(clazz);
                boolean any = false;
                for (Map.Entry<Integer, Field> entry : byIndex.entrySet()) {
                    Object value = cellValue(row.getCell(entry.getKey()), evaluator);
                    if (value == null || (value instanceof String s && s.isEmpty())) {
                        continue;
                    }
                    any = true;
                    Field field = entry.getValue();
                    Class<?> type = field.getType();
                    if (type == String.class && value instanceof Double d) {
                        value = BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
                    } else if (type.isEnum()) {
                        value = enumConstant(type, String.valueOf(value));
                    }
                    write(field, target, Convert.convert(type, value));
                }
                if (any) {
                    result.add(target);
                }
            }
        }
        return result;
    }

    /** Simple-valued, mapped, non-static properties of the class and its superclasses (subclass first). */
    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || !simple(field.getType()) || !seen.add(field.getName())) {
                    continue;
                }
                TableField tableField = field.getAnnotation(TableField.class);
                if (tableField != null && !tableField.exist()) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static boolean simple(Class<?> type) {
        return type.isPrimitive() || CharSequence.class.isAssignableFrom(type) || Number.class.isAssignableFrom(type)
                || type == Boolean.class || type == Character.class || Date.class.isAssignableFrom(type)
                || type == LocalDateTime.class || type == LocalDate.class || type == LocalTime.class
                || Temporal.class.isAssignableFrom(type) || type.isEnum();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumConstant(Class<?> type, String name) {
        return Enum.valueOf((Class) type, name.trim());
    }

    /** Value of a cell (formulas evaluated, dates as LocalDateTime, text trimmed); also used by ExcelUtils. */
    public static Object cellValue(Cell cell, FormulaEvaluator evaluator) {
        if (cell == null) {
            return null;
        }
        CellType type = cell.getCellType() == CellType.FORMULA ? evaluator.evaluateFormulaCell(cell) : cell.getCellType();
        switch (type) {
            case STRING:
                return StrUtil.trim(cell.getStringCellValue());
            case NUMERIC:
                if (DateUtil.isCellDateFormatted(cell)) {
                    return cell.getLocalDateTimeCellValue();
                }
                return cell.getNumericCellValue();
            case BOOLEAN:
                return cell.getBooleanCellValue();
            default:
                return null;
        }
    }

    private static Object read(Field field, Object target) {
        try {
            return field.get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void write(Field field, Object target, Object value) {
        try {
            field.set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static <E> E newInstance(Class<E> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + type.getName(), e);
        }
    }
}
