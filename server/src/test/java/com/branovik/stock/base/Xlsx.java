/*
 * Excel round trips over HTTP for tests. `download` posts JSON, asserts a 2xx status, an xlsx
 * content type and an .xlsx attachment name, then hands the bytes to `read`, which turns the first
 * sheet into rows of display text. `workbook` builds an xlsx in memory from rows of values, and
 * `upload` sends those bytes as the multipart part "file" along with the caller's headers.
 * IOExceptions are rethrown as IllegalStateException, so callers handle no checked exceptions.
 */
package com.branovik.stock.base;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.assertj.core.api.Assertions.assertThat;

/** Excel over HTTP for the tests: download an export and read its rows back, build and upload a workbook. */
final class Xlsx {

    static final String XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";

    private Xlsx() {
    }

    /** POSTs the JSON body, checks that an xlsx comes back and returns the text of the first sheet's cells. */
    static List<List<String>> download(TestRestTemplate rest, HttpHeaders headers, String path, String body) {
        ResponseEntity<byte[]> res = rest.exchange(path, HttpMethod.POST, new HttpEntity<>(body, headers), byte[].class);
        assertThat(res.getStatusCode().is2xxSuccessful()).as("status of " + path).isTrue();
        // String.valueOf turns a missing content type into "null", which fails the assertion
        // instead of throwing; startsWith also accepts a type with parameters appended.
        assertThat(String.valueOf(res.getHeaders().getContentType())).startsWith(XLSX);
        assertThat(res.getHeaders().getFirst(HttpHeaders.CONTENT_DISPOSITION)).contains(".xlsx");
        return read(res.getBody());
    }

    static List<List<String>> read(byte[] bytes) {
        List<List<String>> rows = new ArrayList<>();
        // DataFormatter returns the text as the cell displays it, so a numeric 12.0 with general
        // format reads "12".
        DataFormatter formatter = new DataFormatter();
        try (Workbook workbook = new XSSFWorkbook(new ByteArrayInputStream(bytes))) {
            Sheet sheet = workbook.getSheetAt(0);
            // getLastRowNum is the zero-based index of the last row, hence <=; a missing row adds
            // an empty list, so list positions match sheet rows.
            for (int r = 0; r <= sheet.getLastRowNum(); r++) {
                Row row = sheet.getRow(r);
                List<String> cells = new ArrayList<>();
                if (row != null) {
                    // getLastCellNum is one past the last cell (or -1 for an empty row, which
                    // skips the loop); missing cells become "" so columns stay aligned.
                    for (int c = 0; c < row.getLastCellNum(); c++) {
                        Cell cell = row.getCell(c);
                        cells.add(cell == null ? "" : formatter.formatCellValue(cell));
                    }
                }
                rows.add(cells);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }

    /** An xlsx whose first sheet holds the given rows (numbers as numeric cells). */
    static byte[] workbook(Object[]... rows) {
        try (Workbook workbook = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            Sheet sheet = workbook.createSheet("Sheet1");
            for (int r = 0; r < rows.length; r++) {
                Row row = sheet.createRow(r);
                for (int c = 0; c < rows[r].length; c++) {
                    Object value = rows[r][c];
                    // Numbers are stored as doubles, so 3 becomes a numeric cell that reads back
                    // as "3"; a null value leaves no cell, and anything else is written as its
                    // toString text.
                    if (value instanceof Number n) {
                        row.createCell(c).setCellValue(n.doubleValue());
                    } else if (value != null) {
                        row.createCell(c).setCellValue(value.toString());
                    }
                }
            }
            // The workbook is written into the buffer before the bytes are taken; both are closed
            // by the try block afterwards.
            workbook.write(out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Uploads the workbook as the multipart part "file"; returns the response text. */
    static String upload(TestRestTemplate rest, HttpHeaders headers, String path, byte[] xlsx) {
        HttpHeaders multipart = new HttpHeaders();
        // Keeps every header the caller passes, while the content type is replaced by multipart.
        multipart.addAll(headers);
        multipart.setContentType(MediaType.MULTIPART_FORM_DATA);
        MultiValueMap<String, Object> parts = new LinkedMultiValueMap<>();
        // A plain ByteArrayResource has no filename, and without one the part is not sent as a
        // file upload.
        parts.add("file", new ByteArrayResource(xlsx) {
            @Override
            public String getFilename() {
                return "upload.xlsx";
            }
        });
        // Only the body is returned and the status is not checked, so callers judge the outcome
        // from the text.
        return rest.exchange(path, HttpMethod.POST, new HttpEntity<>(parts, multipart), String.class).getBody();
    }
}
