/**
 * Shared constant table of eight widths, the first 6, then mostly 3.
 */
public interface WidthTable {

    int[] frameWidths = {6, 3, 3, 3, 3, 3, 4, 3};

}
