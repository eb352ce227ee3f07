// Stand-in for the word-search view library's Word model (not served by any registry): a word hidden in
// the letter grid, from its start cell to its end cell, and whether it has been found.
package wordsearch.view.model;

public class Word {
    private final String word;
    private boolean found;
    private final int startRow;
    private final int startCol;
    private final int endRow;
    private final int endCol;

    public Word(String word, boolean found, int startRow, int startCol, int endRow, int endCol) {
        this.word = word;
        this.found = found;
        this.startRow = startRow;
        this.startCol = startCol;
        this.endRow = endRow;
        this.endCol = endCol;
    }

    public String getWord() { return word; }
    public boolean isFound() { return found; }
    public void setFound(boolean found) { this.found = found; }
    public int getStartRow() { return startRow; }
    public int getStartCol() { return startCol; }
    public int getEndRow() { return endRow; }
    public int getEndCol() { return endCol; }
}
