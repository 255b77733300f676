/*
 * JUnit tests for the estimator wrappers, covering how accept routes each objective to classifier
 * or regressor and whether fitted models predict, expose their booster, infer or accept the class
 * count, and honor params set through copy. Each test trains on a tiny local DataFrame whose
 * feature equals its label.
 */
package ml.dmlc.xgboost4j.scala.spark

import org.apache.spark.ml.linalg.Vectors
import org.apache.spark.ml.param.ParamMap
import org.apache.spark.sql.{DataFrame, SparkSession}
import org.junit.Assert._
import org.junit.Test

class XGBoostEstimatorWrapperTest {

  /**
   * getOrCreate reuses an active session, so tests that run after the first share one local Spark
   * instance.
   */
  private lazy val spark = SparkSession.builder.master("local[1]").getOrCreate()

  /**
   * Each label is also the only feature, so data(0, 1, 2) has features 0, 1 and 2.
   */
  private def data(labels: Double*): DataFrame =
    spark.createDataFrame(labels.map(l => (l, Vectors.dense(l)))).toDF("label", "features")

  /**
   * Caller params are appended last, so a repeated key overrides the two-round default.
   */
  private def wrapper(params: (String, Any)*): XGBoostEstimatorWrapper = {
    val estimator = new XGBoostEstimator(Map("num_round" -> 2, "min_child_weight" -> 0) ++ params)
    (if (WMLXGBoostClassfier.accept(estimator)) WMLXGBoostClassfier(estimator)
      else WMLXGBoostRegressor(estimator)).asInstanceOf[XGBoostEstimatorWrapper]
  }

  /**
   * Always scores rows 0, 1 and 2, whatever data the model was trained on.
   */
  private def predictions(model: XGBoostModel): Seq[Double] =
    model.transform(data(0, 1, 2)).select("prediction").collect().map(_.getDouble(0))

  private def numClasses(model: XGBoostModel): Int =
    model.realModel.asInstanceOf[XGBoostClassificationModel].numClasses

  @Test def acceptSortsByObjective(): Unit = {
    for ((objective, classifier) <- Seq("binary:logistic" -> true, "multi:softprob" -> true,
      "regression" -> false, "reg:squarederror" -> false, "count:poisson" -> false, "rank:pairwise" -> false)) {
      val estimator = new XGBoostEstimator(Map("objective" -> objective))
      assertEquals(objective, classifier, WMLXGBoostClassfier.accept(estimator))
      assertEquals(objective, !classifier, WMLXGBoostRegressor.accept(estimator))
    }
    // With no objective, accept must throw IllegalArgumentException; fail() is reached only if it
    // returns.
    try { WMLXGBoostRegressor.accept(new XGBoostEstimator(Map[String, Any]())); fail() }
    catch { case _: IllegalArgumentException => }
  }

  @Test def classifierFitsPredictsAndGivesBooster(): Unit = {
    val model = wrapper("objective" -> "binary:logistic").fit(data(0, 1, 0, 1))
    // Feature 2 was never seen in training, yet it is expected to land on the label-1 side.
    assertEquals(Seq(0.0, 1.0, 1.0), predictions(model))
    assertEquals(2, model.booster.getNumBoostedRound)
  }

  /**
   * Covers the class count both inferred from labels and given explicitly as num_class.
   */
  @Test def multiClassNumClass(): Unit = {
    val classifier = wrapper("objective" -> "multi:softprob")
    val model = classifier.fit(data(0, 1, 2))
    assertEquals((3, Seq(0.0, 1.0, 2.0)), (numClasses(model), predictions(model)))
    // Int labels 0 to 3 produce four classes, so the count follows the training data.
    assertEquals(4, numClasses(classifier.fit(data(0, 1, 2, 3).selectExpr("int(label) label", "features"))))
    assertEquals(3, numClasses(wrapper("objective" -> "multi:softprob", "num_class" -> 3).fit(data(0, 1, 2))))
  }

  @Test def regressorFitsAndPredicts(): Unit = {
    val Seq(p0, p1, p2) = predictions(wrapper("objective" -> "reg:squarederror").fit(data(0, 1, 2)))
    assertTrue(p0 < p1 && p1 < p2)
  }

  @Test def copyCarriesParamToWrappedEstimator(): Unit = {
    val classifier = wrapper("objective" -> "binary:logistic")
    // Setting numRound to 3 on the copy yields three boosted rounds instead of the two from the
    // wrapper defaults.
    val copy = classifier.copy(ParamMap(classifier.realEstimator.getParam("numRound") -> 3))
    assertEquals(3, copy.fit(data(0, 1)).booster.getNumBoostedRound)
  }
}
