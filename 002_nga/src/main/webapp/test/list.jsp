<%@ page pageEncoding="UTF-8"
    import="java.util.List, nga.servlet.dsp.writer.DefaultResultWriter, test.nga.servlet.TestData" %><%
// 検索結果の各行のテキストと名前を出力します。
for (TestData row : (List<TestData>) DefaultResultWriter.getTargetValue(request).getValue()) {
    out.println(row.getText() + "," + row.getName());
}
%>
