/**
 * Holds one book's id, type letter, owning school name and condition. A new book always starts as
 * normal, and the condition is the only field that can change afterwards, through setState.
 */
public class Book {
    //图书在图书馆的习惯记作0，损坏记作1，，遗失记作2
    private String schoolName;
    private int id;
    private BookState state;
    private String type;

    public Book(int id, String type, String schoolName) {
        this.id = id;
        this.state = BookState.normal;
        this.type = type;
        this.schoolName = schoolName;
    }

    public int getId() {
        return id;
    }

    public void setState(BookState state) {
        this.state = state;
    }

    public BookState getState() {
        return state;
    }

    public String getType() {
        return type;
    }

    public String getSchoolName() {
        return schoolName;
    }
}
