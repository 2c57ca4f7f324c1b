/*
 * Groups resource type definitions under a nested Type class that declares no members.
 */
package brisaro.primary.school.com.bean;

/**
 * 资源的类型
 */
public class ResourseType {
    public static class Type {}
}
