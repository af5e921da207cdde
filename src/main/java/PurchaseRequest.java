/**
 * Holds a book together with the student id that asked for it to be purchased.
 */
public class PurchaseRequest {
    private Book book;
    private int stuID;

    public PurchaseRequest(Book book, int stuID) {
        this.book = book;
        this.stuID = stuID;
    }

    public Book getBook() {
        return book;
    }

    public int getStuID() {
        return stuID;
    }
}
