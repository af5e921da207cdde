/*
 * Repairs copies for one library. Each call sets the book back to normal and prints a repair line
 * and a state line. A copy owned by another school then goes to Main's transport request, and a
 * copy owned here is kept in a list that callers read through getMaintainBooks.
 */
import java.util.ArrayList;

public class LogisticsService {

    /**
     * Holds only repaired copies owned by this library; the getter returns this same list.
     */
    private ArrayList<Book> maintainBooks = new ArrayList<>();
    private Library library;

    public LogisticsService(Library library) {
        this.library = library;
    }

    public void maintainBooks(Book book, int month, int day) {
        book.setState(BookState.normal);
        // A type other than "B" or "C" gets no repair line, but it is still reset and still prints
        // the state line.
        if (book.getType().equals("B")) {
            System.out.printf("[2023-%02d-%02d] %s-B-%04d got repaired by logistics division in %s\n",
                     month, day, book.getSchoolName(), book.getId(), library.getName());
        } else if (book.getType().equals("C")) {
            System.out.printf("[2023-%02d-%02d] %s-C-%04d got repaired by logistics division in %s\n",
                    month, day, book.getSchoolName(), book.getId(), library.getName());
        }
        System.out.printf("(State) [2023-%02d-%02d] %s-%04d transfers from atReader to atLogisticsService\n", month,
                day, book.getType(), book.getId());
        // Ownership is decided by comparing the book's school name with this library's name.
        if (!library.getName().equals(book.getSchoolName())) {
            Main.generateTransportRequest(library.getName(), book.getSchoolName(), book, "atLogisticsService");
        } else {
            maintainBooks.add(book);
        }
    }

    public ArrayList<Book> getMaintainBooks() {
        return maintainBooks;
    }
}
