package storage;

/**
 * A file path kept by a component or template row, with that row's id.
 */
public class ComponentPath {
    private int id;
    private String path;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
