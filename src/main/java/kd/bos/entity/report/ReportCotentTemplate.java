package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.List;

/**
 * A table of text rows in a plugin report.
 */
public class ReportCotentTemplate {

    private final List<String[]> rows = new ArrayList<>();

    public void addRow(String... cells) {
        rows.add(cells);
    }

    public List<String[]> getRows() {
        return rows;
    }
}
