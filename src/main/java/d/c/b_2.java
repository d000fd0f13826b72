package d.c;

public interface b_2<T> extends g.a.a_2<T> {}
