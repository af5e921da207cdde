/**
 * Bundles one book's move between libraries: the library it leaves, the owning library it goes to,
 * the book, the requesting reader and a departFrom label, all fixed by the constructor and only
 * read afterwards.
 */
public class TransportBookRequest {
    private Library from; //原图书馆
    private Book book; //书籍
    private Library to; //目的图书馆，即原本这本书的主人
    private Reader reader; //请求这本书的读者
    private String departFrom;

    public TransportBookRequest(Library from, Library to, Book book, Reader reader, String departFrom) {
        this.from = from;
        this.to = to;
        this.book = book;
        this.reader = reader;
        this.departFrom = departFrom;
    }

    public Library getFrom() {
        return from;
    }

    public String getDepartFrom() {
        return departFrom;
    }

    public Book getBook() {
        return book;
    }

    public Library getTo() {
        return to;
    }

    public Reader getReader() {
        return reader;
    }
}
