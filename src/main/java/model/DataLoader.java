package model;

/** Fetches the data of type T that a model of type A names. */
public interface DataLoader<A, T> {
}
