//预约请求
public class ReserveRequest {
    private int bookID;
    private String bookType;
    private int readerID;
    /**
     * Name of the library that took the request, set from library.getName().
     */
    private String school;

    /**
     * Argument order is type, id, reader, library; without equals, list removal matches the same
     * object.
     */
    public ReserveRequest(String bookType, int bookID, int readerID, String school) {
        this.bookID = bookID;
        this.readerID = readerID;
        this.bookType = bookType;
        this.school = school;
    }

    public int getBookID() {
        return bookID;
    }

    public String getBookType() {
        return bookType;
    }

    public int getReaderID() {
        return readerID;
    }

    public String getSchool() {
        return school;
    }
}
