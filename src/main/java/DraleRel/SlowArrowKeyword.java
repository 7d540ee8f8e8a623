/*
 * Mutable keyword–weight pair; the list changes weight in place.
 */
package DraleRel;

class SlowArrowKeyword {
    public String keyword;
    public int weight;

    SlowArrowKeyword (String keyword, int weight) {
        this.keyword = keyword;
        this.weight = weight;
    }
}
