/*
 * Plain data holder for one category record, filled and read directly through public fields.
 */
package qa.ooredoo.ooredootv.model;

public class CategoryModel {

    public String cId;
    public String name;
    public String parentCategoryId;
    public String foreignSn;
    public String keyName;
    public String type;
    public int hasChildren;
    public int isSubscribed;
    public int ratingId;
}
