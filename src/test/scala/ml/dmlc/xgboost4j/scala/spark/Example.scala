/*
 * Local demo that trains five binary logistic rounds on four one-feature rows, wraps the estimator
 * as classifier or regressor depending on accept, then prints its own training predictions before
 * stopping Spark.
 */
package ml.dmlc.xgboost4j.scala.spark

import org.apache.spark.ml.linalg.Vectors
import org.apache.spark.sql.SparkSession

object Example {
  def main(args: Array[String]): Unit = {
    val spark = SparkSession.builder.master("local[1]").appName("Example").getOrCreate()
    val data = spark.createDataFrame(Seq(0.0, 1.0, 0.0, 1.0).map(l => (l, Vectors.dense(l))))
      .toDF("label", "features")
    // A minimum child weight of zero lets trees split on this tiny dataset.
    val estimator = new XGBoostEstimator(Map("objective" -> "binary:logistic", "num_round" -> 5,
      "min_child_weight" -> 0))
    val wrapper = (if (WMLXGBoostClassfier.accept(estimator)) WMLXGBoostClassfier(estimator)
      else WMLXGBoostRegressor(estimator)).asInstanceOf[XGBoostEstimatorWrapper]
    wrapper.fit(data).transform(data).show()
    spark.stop()
  }
}
