// Replacement of the in-house framework, written from its callers in this project.
package poi.easypoi.util;

import cn.afterturn.easypoi.excel.annotation.Excel;
import cn.hutool.core.convert.Convert;
import cn.hutool.core.util.StrUtil;
import com.branovik.base.constants.IDict;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.web.multipart.MultipartFile;
import poi.util.ExcelUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Export of {@link Excel}-annotated models to a workbook and import of an uploaded sheet into them.
 * Columns follow {@code orderNum}; {@code replace} pairs ("label_value") and {@code enumDictClass} (an IDict enum)
 * show the label in the sheet and keep the value in the model. Values without a label are written / read as they are.
 */
public final class ExcelUtils {

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    private ExcelUtils() {
    }

    /**
     * Workbook with one sheet named after {@code title}: a title row (when a title is given), the header row and a
     * row per element of {@code list}.
     */
    public static Workbook exportExcel(String title, Class<?> pojoClass, List<?> list) {
        List<Column> columns = columns(pojoClass);
        Workbook workbook = new XSSFWorkbook();
        String sheetName = StrUtil.isBlank(title) ? "Sheet1" : WorkbookUtil.createSafeSheetName(title);
        Sheet sheet = workbook.createSheet(sheetName);

        Font boldFont = workbook.createFont();
        boldFont.setBold(true);
        CellStyle headerStyle = workbook.createCellStyle();
        headerStyle.setFont(boldFont);
        headerStyle.setAlignment(HorizontalAlignment.CENTER);

        int rowIndex = 0;
        if (StrUtil.isNotBlank(title)) {
            Font titleFont = workbook.createFont();
            titleFont.setBold(true);
            titleFont.setFontHeightInPoints((short) 16);
            CellStyle titleStyle = workbook.createCellStyle();
            titleStyle.setFont(titleFont);
            titleStyle.setAlignment(HorizontalAlignment.CENTER);
            Cell titleCell = sheet.createRow(rowIndex).createCell(0);
            titleCell.setCellValue(title);
            titleCell.setCellStyle(titleStyle);
            if (columns.size() > 1) {
                sheet.addMergedRegion(new CellRangeAddress(rowIndex, rowIndex, 0, columns.size() - 1));
            }
            rowIndex++;
        }

        Row header = sheet.createRow(rowIndex++);
        Map<String, CellStyle> numberStyles = new HashMap<>();
        for (int i = 0; i < columns.size(); i++) {
            Column column = columns.get(i);
            Cell cell = header.createCell(i);
            cell.setCellValue(column.excel.name());
            cell.setCellStyle(headerStyle);
            sheet.setColumnWidth(i, (int) Math.min(255 * 256, Math.round(column.excel.width() * 256)));
            if (StrUtil.isNotEmpty(column.excel.numFormat()) && !numberStyles.containsKey(column.excel.numFormat())) {
                CellStyle style = workbook.createCellStyle();
                style.setDataFormat(workbook.createDataFormat().getFormat(column.excel.numFormat()));
                numberStyles.put(column.excel.numFormat(), style);
            }
        }

        if (list != null) {
            for (Object item : list) {
                Row row = sheet.createRow(rowIndex++);
                if (item == null) {
                    continue;
                }
                for (int i = 0; i < columns.size(); i++) {
                    Column column = columns.get(i);
                    Object value = read(column.field, item);
                    if (value == null) {
                        continue;
                    }
                    Cell cell = row.createCell(i);
                    if (column.translates()) {
                        cell.setCellValue(column.toLabel(String.valueOf(value)));
                    } else if (value instanceof Number number) {
                        cell.setCellValue(number.doubleValue());
                        CellStyle style = numberStyles.get(column.excel.numFormat());
                        if (style != null) {
                            cell.setCellStyle(style);
                        }
                    } else if (value instanceof Boolean bool) {
                        cell.setCellValue(bool);
                    } else {
                        cell.setCellValue(text(value));
                    }
                }
            }
        }
        return workbook;
    }

    /**
     * Rows of the first sheet of {@code file} as {@code pojoClass} objects. The header row is the first of the top
     * rows holding column names of the model (a title row above it is skipped); blank rows are skipped.
     */
    public static <T> List<T> importExcel(MultipartFile file, Class<T> pojoClass) throws IOException {
        List<Column> columns = columns(pojoClass);
        List<T> result = new ArrayList<>();
        try (InputStream in = file.getInputStream(); Workbook workbook = WorkbookFactory.create(in)) {
            if (workbook.getNumberOfSheets() == 0) {
                return result;
            }
            Sheet sheet = workbook.getSheetAt(0);
            FormulaEvaluator evaluator = workbook.getCreationHelper().createFormulaEvaluator();
            DataFormatter formatter = new DataFormatter();

            int headerRow = -1;
            Map<Integer, Column> byIndex = new HashMap<>();
            int lastScan = Math.min(sheet.getLastRowNum(), sheet.getFirstRowNum() + 10);
            for (int r = sheet.getFirstRowNum(); r <= lastScan && headerRow < 0; r++) {
                Row row = sheet.getRow(r);
                if (row == null) {
                    continue;
                }
                for (Cell cell : row) {
                    String name = StrUtil.trim(formatter.formatCellValue(cell, evaluator));
                    for (Column column : columns) {
                        if (column.excel.name().equals(name) && !byIndex.containsValue(column)) {
                            byIndex.put(cell.getColumnIndex(), column);
                            break;
                        }
                    }
                }
                if (!byIndex.isEmpty()) {
                    headerRow = r;
                }
            }
            if (headerRow < 0) {
                return result;
            }

            for (int r = headerRow + 1; r <= sheet.getLastRowNum(); r++) {
                Row row = sheet.getRow(r);
                if (row == null) {
                    continue;
                }
                T target = ExcelUtil.newInstance(pojoClass);
                boolean any = false;
                for (Map.Entry<Integer, Column> entry : byIndex.entrySet()) {
                    Column column = entry.getValue();
                    Object value = ExcelUtil.cellValue(row.getCell(entry.getKey()), evaluator);
                    if (value == null || (value instanceof String s && s.isEmpty())) {
                        continue;
                    }
                    any = true;
                    Class<?> type = column.field.getType();
                    if (column.translates() || type == String.class) {
                        value = column.toValue(value instanceof String s ? s : plain(value));
                    }
                    ExcelUtil.write(column.field, target, Convert.convert(type, value));
                }
                if (any) {
                    result.add(target);
                }
            }
        }
        return result;
    }

    /** A field with its @Excel column. */
    private static final class Column {
        private final Field field;
        private final Excel excel;
        private final List<String[]> pairs = new ArrayList<>();

        private Column(Field field, Excel excel) {
            this.field = field;
            this.excel = excel;
            for (String pair : excel.replace()) {
                int sep = pair.indexOf('_');
                if (sep >= 0) {
                    pairs.add(new String[]{pair.substring(0, sep), pair.substring(sep + 1)});
                }
            }
            Class<?> dict = excel.enumDictClass();
            if (dict.isEnum() && IDict.class.isAssignableFrom(dict)) {
                for (Object constant : dict.getEnumConstants()) {
                    IDict d = (IDict) constant;
                    pairs.add(new String[]{d.getDesc(), d.getCode()});
                }
            }
        }

        private boolean translates() {
            return !pairs.isEmpty();
        }

        private String toLabel(String value) {
            for (String[] pair : pairs) {
                if (pair[1].equals(value)) {
                    return pair[0];
                }
            }
            return value;
        }

        private String toValue(String label) {
            for (String[] pair : pairs) {
                if (pair[0].equals(label)) {
                    return pair[1];
                }
            }
            return label;
        }

        private int order() {
            try {
                return Integer.parseInt(excel.orderNum().trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    private static List<Column> columns(Class<?> type) {
        List<Class<?>> hierarchy = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            hierarchy.add(0, c);
        }
        List<Column> columns = new ArrayList<>();
        for (Class<?> c : hierarchy) {
            for (Field field : c.getDeclaredFields()) {
                Excel excel = field.getAnnotation(Excel.class);
                if (excel == null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                columns.add(new Column(field, excel));
            }
        }
        columns.sort(Comparator.comparingInt(Column::order));
        return columns;
    }

    /** Text of a numeric / date / boolean cell value as typed (10.0 → "10"). */
    private static String plain(Object value) {
        if (value instanceof Double d) {
            return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
        }
        return text(value);
    }

    private static String text(Object value) {
        if (value instanceof LocalDateTime dateTime) {
            return dateTime.format(DATE_TIME);
        }
        if (value instanceof LocalDate date) {
            return date.format(DATE);
        }
        if (value instanceof Date date) {
            return cn.hutool.core.date.DateUtil.formatDateTime(date);
        }
        if (value instanceof TemporalAccessor) {
            return value.toString();
        }
        return Objects.toString(value);
    }

    /** Value of the column: through the field's getter when it has one (a getter may derive the value), else the field. */
    private static Object read(Field field, Object target) {
        try {
            String name = Character.toUpperCase(field.getName().charAt(0)) + field.getName().substring(1);
            for (String getter : new String[]{"get" + name, "is" + name}) {
                try {
                    java.lang.reflect.Method method = target.getClass().getMethod(getter);
                    if (method.getParameterCount() == 0 && method.getReturnType() != void.class) {
                        return method.invoke(target);
                    }
                } catch (NoSuchMethodException e) {
                    // next form, then the field itself
                }
            }
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
