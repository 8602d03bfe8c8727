// Stand-in for the server API's BookMeta (not the real API): a written book's title, author and pages.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class BookMeta extends ItemMeta {
    private static final long serialVersionUID = 1L;

    private String title;
    private String author;
    private List<String> pages = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    /**
     * Returns nothing here, while Bukkit's setTitle returns whether the title was accepted.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public List<String> getPages() {
        return new ArrayList<>(pages);
    }

    public void setPages(List<String> pages) {
        this.pages = new ArrayList<>(pages);
    }

    @Override
    public boolean isEmpty() {
        return super.isEmpty() && title == null && author == null && pages.isEmpty();
    }

    @Override
    public BookMeta clone() {
        BookMeta meta = (BookMeta) super.clone();
        meta.pages = new ArrayList<>(pages);
        return meta;
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) && Objects.equals(title, ((BookMeta) obj).title)
                && Objects.equals(author, ((BookMeta) obj).author) && pages.equals(((BookMeta) obj).pages);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), title, author, pages);
    }
}
